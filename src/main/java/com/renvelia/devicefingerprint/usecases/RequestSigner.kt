/*
 * Builds an encrypted, hash-stamped request body from a device data holder. signPayload turns the
 * holder into sorted JSON fields, adds pkpValue under valueKey, digests that JSON and stores the
 * hex digest under hashKey. It then drops valueKey and encrypts the result with the current key
 * and IV. The digest therefore covers a value that is not sent. generateSecrets must run first,
 * because reading the lateinit iv or secretKey earlier throws
 * UninitializedPropertyAccessException.
 */
package com.renvelia.devicefingerprint.usecases

import com.renvelia.base.Hashing

import com.renvelia.devicefingerprint.models.devicedataholder.MaxDeviceDataHolder
import com.renvelia.devicefingerprint.security.SecureJNI
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.tools.JsonMapConverter

import com.google.gson.GsonBuilder

import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

import java.security.MessageDigest

internal class RequestSigner(
    private val encryptor: AesPayloadEncryptor,
    private val randomTokens: SecureRandomStringUseCase
) {
    private lateinit var iv: String
    private lateinit var secretKey: String
    /**
     * Each key comes from native code, with a built-in fallback string used when the native call
     * throws, for instance after a failed library load.
     */
    private val hashKey = try { SecureJNI.getPKP1c() } catch (e: Throwable) {
        CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847457568810050318L)
    }
    private val valueKey = try { SecureJNI.getPKP2c() } catch (e: Throwable) {
        CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847457573105017614L)
    }
    private val pkpValue = try { SecureJNI.getPKP3c() } catch (e: Throwable) {
        CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847457577399984910L)
    }

    fun getIv(): String = iv

    fun getSecretKey(): String = secretKey

    fun signPayload(holder: MaxDeviceDataHolder): String {
        val gson = GsonBuilder()
            .serializeNulls()
            .disableHtmlEscaping()
            .create()
        val jsonString = gson.toJson(holder)
        val fields = JsonMapConverter.parseJson(jsonString)

        fields[valueKey] = pkpValue

        val hashPayload = gson.toJson(fields)
        val digest = MessageDigest.getInstance(`Deobfuscator$devicefingerprint$Release`.getString(-6847457830803055374L))
        val hash = digest.digest(hashPayload.toByteArray(Charsets.UTF_8))
        fields[hashKey] = with(Hashing) { hash.toHexString() }
        fields.remove(valueKey)

        val finalPayload = gson.toJson(fields) ?: `Deobfuscator$devicefingerprint$Release`.getString(-6847457736313774862L)
        return encryptor.encrypt(finalPayload, getSecretKey(), getIv())
    }

    /**
     * Gives a 16-character IV and a 32-character key. These fit AES-256 only when each random
     * character encodes to one UTF-8 byte.
     */
    fun generateSecrets() {
        iv = randomTokens.randomString(16)
        secretKey = randomTokens.randomString(32)
    }
}
