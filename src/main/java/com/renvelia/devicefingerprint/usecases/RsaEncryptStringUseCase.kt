/*
 * Encrypts a string with a public key given as PEM text. The key is cleaned, Base64-decoded into
 * an X.509 key spec, and turned into a key by KeyFactory; the UTF-8 input is encrypted with it,
 * and the result is Base64-encoded. Any failure is reported, and a fixed fallback string is
 * returned instead of an exception.
 */
package com.renvelia.devicefingerprint.usecases

import android.os.Build

import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher

import com.renvelia.devicefingerprint.tools.CrashReporter

internal class RsaEncryptStringUseCase(
    private val cleanPublicKeyUseCase: StringSanitizer
) {
    fun encrypt(input: String, publicKey: String): String =
        runCatching {
            val cleanPublicKey = cleanPublicKeyUseCase(publicKey)
            // java.util.Base64 needs API 26 (O), so older devices use android.util.Base64. On API
            // 26 and above the basic decoder accepts only Base64 characters, so the cleaned key
            // must contain nothing else.
            val keyBytes: ByteArray = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                java.util.Base64.getDecoder().decode(cleanPublicKey)
            } else {
                android.util.Base64.decode(cleanPublicKey, android.util.Base64.NO_WRAP)
            }
            val spec = X509EncodedKeySpec(keyBytes)
            val kf = KeyFactory.getInstance(`Deobfuscator$devicefingerprint$Release`.getString(-6847460132905526030L))
            val mPublicKey = kf.generatePublic(spec)
            val inputPlainTextBytes = input.toByteArray(StandardCharsets.UTF_8)

            val cipher = Cipher.getInstance(`Deobfuscator$devicefingerprint$Release`.getString(-6847460364833760014L));
            cipher.init(Cipher.ENCRYPT_MODE, mPublicKey)
            val encryptedBytes = cipher.doFinal(inputPlainTextBytes)

            // Both branches produce a single line of standard Base64 with no line breaks.
            val finalPublicKeyString = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                java.util.Base64.getEncoder().encodeToString(encryptedBytes)
            } else {
                android.util.Base64.encodeToString(encryptedBytes, android.util.Base64.NO_WRAP)
            }

            finalPublicKeyString
        }.getOrElse {
            CrashReporter.report(it)
            // Callers receive this string in place of ciphertext, so they see no exception when
            // encryption fails.
            `Deobfuscator$devicefingerprint$Release`.getString(-6847459690523894542L)
        }
}
