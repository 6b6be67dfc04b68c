/*
 * Decrypts a hex-encoded AES/CBC payload using a UTF-8 key and IV, then parses the plaintext as a
 * JSON object. It returns the fields only when the embedded "ghval" hash equals the hash of the
 * remaining fields as serialized by Gson. Any failure, including bad input, a wrong key or a hash
 * mismatch, is reported and yields null.
 */
package com.renvelia.devicefingerprint.usecases

import com.renvelia.base.Hashing

import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.tools.JsonMapConverter

import com.google.gson.GsonBuilder

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object PayloadDecryptor {

    fun decryptPayload(
        encryptedHex: String,
        keyString: String,
        ivString: String
    ): Map<String, Any?>? = runCatching {
        // Each pair of hex digits becomes one byte, high digit first: "1f" gives 1*16+15 = 31. An
        // odd length reads past the end and fails the call.
        val length = encryptedHex.length
        val cipherBytes = ByteArray(length / 2)
        for (i in 0 until length step 2) {
            cipherBytes[i / 2] = ((Character.digit(encryptedHex[i], 16) shl 4)
                    + Character.digit(encryptedHex[i + 1], 16)).toByte()
        }

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // Key and IV are the raw UTF-8 bytes of the strings. The key must encode to 16, 24 or 32
        // bytes and the IV to 16 bytes, or init throws.
        val secretKey = SecretKeySpec(keyString.toByteArray(Charsets.UTF_8), "AES")
        val ivSpec = IvParameterSpec(ivString.toByteArray(Charsets.UTF_8))
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)

        val plainBytes = cipher.doFinal(cipherBytes)
        val parsedObj: Map<String, Any?> =
            JsonMapConverter.parseJson(plainBytes.toString(Charsets.UTF_8).trim())

        // Payloads without a hash are rejected
        val receivedHash = parsedObj["ghval"] as? String ?: return@runCatching null
        // The copy keeps the sorted key order, so the hash is computed over the same field order
        // the sender produced.
        val verifiableMap = parsedObj.toMutableMap().apply { remove("ghval") }

        val computedHash = runCatching {
            val json = GsonBuilder()
                .serializeNulls()
                .disableHtmlEscaping()
                .create()
                .toJson(verifiableMap.toMap())
            Hashing.hashString(json)
        }.getOrElse { CrashReporter.report(it); "" }

        if (receivedHash != computedHash) throw SecurityException("Verification failed")
        verifiableMap
    }.getOrElse { CrashReporter.report(it); null }
}
