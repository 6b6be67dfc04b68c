/*
 * Encrypts a UTF-8 string with a symmetric cipher, using key and IV strings supplied by the
 * caller, and returns the ciphertext as text in which each byte becomes two characters taken from
 * a lookup table.
 */
package com.renvelia.devicefingerprint.usecases

import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

import java.nio.charset.StandardCharsets

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal class AesPayloadEncryptor {
    /**
     * The table is indexed by 4-bit values, so it must hold at least 16 entries.
     */
    private val hexDigits = `Deobfuscator$devicefingerprint$Release`.getString(-6847458230235013902L).toByteArray(StandardCharsets.US_ASCII)

    fun encrypt(text: String, key: String, iv: String): String {
        // The key spec receives the UTF-8 bytes of the key string, so the byte length, not the
        // character count, must suit the cipher's algorithm.
        val keySpec = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), `Deobfuscator$devicefingerprint$Release`.getString(-6847458865890173710L))
        val textBytes = text.toByteArray(StandardCharsets.UTF_8)
        val ivBytes = iv.toByteArray(StandardCharsets.UTF_8)
        val cipher = Cipher.getInstance(`Deobfuscator$devicefingerprint$Release`.getString(-6847459338336576270L))
        val ivSpec = IvParameterSpec(ivBytes)

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)

        val encryptedBytes = cipher.doFinal(textBytes)

        val res = ByteArray(encryptedBytes.size * 2)
        for (i in encryptedBytes.indices) {
            // Masking turns the signed byte into 0..255. For example, byte 0x3A gives 58, so the
            // high nibble 3 and the low nibble 10 pick the two output characters. The output is
            // always twice the ciphertext length.
            val v = encryptedBytes[i].toInt() and 0xFF
            res[i * 2] = hexDigits[v ushr 4]
            res[i * 2 + 1] = hexDigits[v and 0x0F]
        }

        return String(res, StandardCharsets.UTF_8)
    }
}
