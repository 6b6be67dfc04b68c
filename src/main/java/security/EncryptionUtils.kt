/*
 * Encrypts and decrypts stored strings with AES-GCM when the instance's storage encryption flag is
 * on, and passes text through unchanged when it is off. Both directions fetch the same
 * per-instance key, so a value must be decrypted under the flag and key it was encrypted with.
 */
package security

import android.content.Context
import android.util.Base64
import app.model.SdkInstance
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts stored values with AES-GCM when the instance's storage encryption is on; otherwise text
 * passes through. The key is made on first use and kept in the app's preferences per instance.
 */
object EncryptionUtils {
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_SIZE = 12

    fun encrypt(context: Context, sdkInstance: SdkInstance, text: String): String {
        if (!isEnabled(sdkInstance)) return text
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(context, sdkInstance), GCMParameterSpec(128, iv))
        // The 12-byte IV is put in front of the ciphertext and its 16-byte tag. Encrypting 3 bytes
        // therefore gives 31 bytes, or 44 Base64 characters.
        return Base64.encodeToString(iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    fun decrypt(context: Context, sdkInstance: SdkInstance, text: String): String {
        if (!isEnabled(sdkInstance)) return text
        val bytes = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key(context, sdkInstance), GCMParameterSpec(128, bytes, 0, IV_SIZE))
        // The first 12 bytes are the IV and the rest is ciphertext plus tag. doFinal throws if the
        // tag does not match.
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    }

    private fun isEnabled(sdkInstance: SdkInstance) =
        sdkInstance.storageSecurityConfig.storageEncryptionConfig.isEncryptionEnabled

    /**
     * Synchronized so that two first uses cannot each generate and store a different key for the
     * same instance.
     */
    @Synchronized
    private fun key(context: Context, sdkInstance: SdkInstance): SecretKey {
        val prefs = context.getSharedPreferences("core_encryption", Context.MODE_PRIVATE)
        val name = "key_" + sdkInstance.instanceInfo.instanceId
        val stored = prefs.getString(name, null)?.let { Base64.decode(it, Base64.NO_WRAP) }
            ?: KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().encoded
                .also { prefs.edit().putString(name, Base64.encodeToString(it, Base64.NO_WRAP)).apply() }
        return SecretKeySpec(stored, "AES")
    }
}
