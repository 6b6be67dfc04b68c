/*
 * Builds the device-data payload in a fixed order: the signer generates fresh secrets, a
 * hard-coded public key is cleaned and checked natively, the payload is signed, and the signer's
 * secret key and IV are each encrypted with that public key. Any exception is reported and
 * returned as ResultFailure. The two getters expose the secrets the signer currently holds.
 */
package com.renvelia.devicefingerprint.usecases

import com.renvelia.base.Result
import com.renvelia.devicefingerprint.models.EncryptedDeviceData
import com.renvelia.devicefingerprint.models.devicedataholder.MaxDeviceDataHolder
import com.renvelia.devicefingerprint.security.SecureJNI
import com.renvelia.devicefingerprint.tools.CrashReporter

internal class DeviceDataPayloadUseCase(
    private val deviceDataEncryptionUseCase: RequestSigner,
    private val getRSAEncryptedStringUseCase: RsaEncryptStringUseCase,
    private val cleanPublicKeyUseCase: StringSanitizer
) {
    // Generates fresh secrets, checks the public key natively, then returns the signed payload with its key and IV RSA-encrypted
    fun buildEncryptedDeviceData(deviceData: MaxDeviceDataHolder): Result<EncryptedDeviceData, Throwable> = runCatching {

        // This runs before signing and before the key and IV are read, so all three later steps
        // see the same freshly generated secrets.
        deviceDataEncryptionUseCase.generateSecrets()

        val cleanPublicKey2 = cleanPublicKeyUseCase("-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3DHNjMcMZC2uBUJcn25aoOe/z0AqqbOP2od7ag4sNW/MbvAD8wXu0QmnHIlhdYrdMurlZbtQqj23RhYqvw6/qMI5+Crf2O/nvz+QBr0UahowTszPo6Q3HTQyoBzJeP1ZuddkO/T2JOcCbfRup+5Te33ThPqvaw224LKZceYurtlC4CyrePt8HODAJdqcFIQeuE7u4MaOyA52dH2M37iiDdRO9FB+t1ILNZsLz8TjXd2JhB2WUebO/uoCUscSIKapD46AarfSNtDeGHSde5D5oeNVY9NfwjxucISbgZn7amxqAElBNnRJzzqUT40KB+WLzyUF0GUpSneKHIE/PRSzewIDAQAB-----END PUBLIC KEY-----")

        // A false result or a native error stops the build. The thrown exception is caught by
        // runCatching, reported, and returned as ResultFailure.
        if(!isKeyPresent(cleanPublicKey2)){
            throw KeyCheckFailedException()
        }

        val signedPayload =  deviceDataEncryptionUseCase.signPayload(deviceData)
        // The raw PEM text is passed here because RsaEncryptStringUseCase cleans it itself. That
        // class also absorbs its own errors, so a failed encryption yields its fallback string and
        // does not reach the failure branch.
        val rsaEncryptedSecretKeyData = getRSAEncryptedStringUseCase.encrypt(deviceDataEncryptionUseCase.getSecretKey(), "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3DHNjMcMZC2uBUJcn25aoOe/z0AqqbOP2od7ag4sNW/MbvAD8wXu0QmnHIlhdYrdMurlZbtQqj23RhYqvw6/qMI5+Crf2O/nvz+QBr0UahowTszPo6Q3HTQyoBzJeP1ZuddkO/T2JOcCbfRup+5Te33ThPqvaw224LKZceYurtlC4CyrePt8HODAJdqcFIQeuE7u4MaOyA52dH2M37iiDdRO9FB+t1ILNZsLz8TjXd2JhB2WUebO/uoCUscSIKapD46AarfSNtDeGHSde5D5oeNVY9NfwjxucISbgZn7amxqAElBNnRJzzqUT40KB+WLzyUF0GUpSneKHIE/PRSzewIDAQAB-----END PUBLIC KEY-----")
        val rsaEncryptedSIV = getRSAEncryptedStringUseCase.encrypt(deviceDataEncryptionUseCase.getIv(), "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3DHNjMcMZC2uBUJcn25aoOe/z0AqqbOP2od7ag4sNW/MbvAD8wXu0QmnHIlhdYrdMurlZbtQqj23RhYqvw6/qMI5+Crf2O/nvz+QBr0UahowTszPo6Q3HTQyoBzJeP1ZuddkO/T2JOcCbfRup+5Te33ThPqvaw224LKZceYurtlC4CyrePt8HODAJdqcFIQeuE7u4MaOyA52dH2M37iiDdRO9FB+t1ILNZsLz8TjXd2JhB2WUebO/uoCUscSIKapD46AarfSNtDeGHSde5D5oeNVY9NfwjxucISbgZn7amxqAElBNnRJzzqUT40KB+WLzyUF0GUpSneKHIE/PRSzewIDAQAB-----END PUBLIC KEY-----")

        Result.ResultSuccess(
            EncryptedDeviceData(signedPayload, rsaEncryptedSecretKeyData, rsaEncryptedSIV)
        )
    }.fold(
        onSuccess = { it },
        onFailure = {
            CrashReporter.report(it)
            Result.ResultFailure(it)
        }
    )

    /**
     * Returns the IV held by the signer in plain form, not the encrypted copy placed in
     * EncryptedDeviceData.
     */
    fun getDeviceKey(): String = deviceDataEncryptionUseCase.getIv()
    fun getDeviceDataKey(): String = deviceDataEncryptionUseCase.getSecretKey()

    companion object{
        internal fun isKeyPresent(key: String): Boolean {
            return runCatching {
                SecureJNI.getKey(key)
            }.getOrElse {
                // The native error is reported here. The resulting KeyCheckFailedException is then
                // reported a second time by the failure branch of buildEncryptedDeviceData.
                CrashReporter.report(it)
                false
            }
        }
    }
}
