/*
 * Serializes arbitrary data to JSON and encrypts it with a new random 32-character key and a
 * 16-character IV. That key and IV are then each encrypted with a hard-coded public key. A native
 * check of the same public key must pass first, and any exception becomes a ResultFailure that
 * carries only a message string.
 */
package com.renvelia.devicefingerprint.usecases

import com.renvelia.base.Result
import com.renvelia.devicefingerprint.models.EncryptedLocalSignals
import com.renvelia.devicefingerprint.security.SecureJNI
import com.renvelia.devicefingerprint.tools.CrashReporter

internal class EncryptLocalSignalsUseCase(
    private val getStringifiedPayloadUseCase: JsonUtils,
    private val getAESEncryptedPayloadUseCase: AesPayloadEncryptor,
    private val getSecureRandomStringUseCase: SecureRandomStringUseCase,
    private val getRSAEncryptedStringUseCase: RsaEncryptStringUseCase
) {
    /**
     * On failure the exception is reported, and its message is returned, or an empty string when
     * the message is null.
     */
    fun <T> encryptLocalSignals(data: T): Result<EncryptedLocalSignals, String> {
        return runCatching {

            // New secrets are created on every call: the first serves as the cipher key and the
            // second as the IV.
            val deviceDataKey = getSecureRandomStringUseCase.randomString(32)
            val deviceKey = getSecureRandomStringUseCase.randomString(16)

            // Unlike DeviceDataPayloadUseCase, this check passes the PEM text uncleaned and uses
            // getKey2 rather than getKey.
            if (!hasKey2()) {
                throw KeyCheckFailedException()
            }

            val encryptedLocalSignals =
                getAESEncryptedPayloadUseCase.encrypt(
                    JsonUtils.toJson(data),
                    deviceDataKey,
                    deviceKey
                )

            // RsaEncryptStringUseCase does not throw, so a failed encryption still produces
            // EncryptedLocalSignals that hold its fallback string.
            val encryptedDeviceDataKey = getRSAEncryptedStringUseCase.encrypt(
                deviceDataKey,
                "-----BEGIN PUBLIC KEY-----MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCgeihrwu6Oh4ucFwCVtW9fuzAPDdJt1+8zOlxTqZY7AumJJjFSqbzJf0m76ZYuZfVNJpx8wiyv3LiUEAIiEQpm5P+kRYyBEEBXAG2w+xmY8dJy4y/fDLIhVj3TNdCq/Rz9tOAZN7hYCVEbBJtJLh3rqqGz+AvPdOBoJTfGQQVS3QIDAQAB-----END PUBLIC KEY-----"
            )
            val encryptedDeviceKey = getRSAEncryptedStringUseCase.encrypt(
                deviceKey,
                "-----BEGIN PUBLIC KEY-----MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCgeihrwu6Oh4ucFwCVtW9fuzAPDdJt1+8zOlxTqZY7AumJJjFSqbzJf0m76ZYuZfVNJpx8wiyv3LiUEAIiEQpm5P+kRYyBEEBXAG2w+xmY8dJy4y/fDLIhVj3TNdCq/Rz9tOAZN7hYCVEbBJtJLh3rqqGz+AvPdOBoJTfGQQVS3QIDAQAB-----END PUBLIC KEY-----"
            )
            val localSignals = EncryptedLocalSignals(
                encryptedLocalSignals = encryptedLocalSignals,
                encryptedDeviceDataKey = encryptedDeviceDataKey,
                encryptedDeviceKey = encryptedDeviceKey
            )
            Result.ResultSuccess(localSignals)

        }.fold(
            onSuccess = { it },
            onFailure = {
                CrashReporter.report(it)
                Result.ResultFailure(it.message ?: "")
            }
        )

    }

    /**
     * Wraps the native check so that an exception from SecureJNI is reported and treated as a
     * missing key.
     */
    private fun hasKey2(): Boolean {
        fun isKeyPresent(key: String): Boolean {
            return runCatching {
                SecureJNI.getKey2(key)
            }.getOrElse {
                CrashReporter.report(it)
                false
            }
        }

        return isKeyPresent("-----BEGIN PUBLIC KEY-----MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCgeihrwu6Oh4ucFwCVtW9fuzAPDdJt1+8zOlxTqZY7AumJJjFSqbzJf0m76ZYuZfVNJpx8wiyv3LiUEAIiEQpm5P+kRYyBEEBXAG2w+xmY8dJy4y/fDLIhVj3TNdCq/Rz9tOAZN7hYCVEbBJtJLh3rqqGz+AvPdOBoJTfGQQVS3QIDAQAB-----END PUBLIC KEY-----")
    }
}
