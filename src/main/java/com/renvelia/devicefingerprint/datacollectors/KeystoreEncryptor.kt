/*
 * Encrypts text with a secret key held in a KeyStore and an IV that is generated once and saved in
 * SharedPreferences. Construction runs ensureKeyExists and then ensureSeedStored, and each creates
 * its item only when it is absent, so later instances reuse both. encrypt reloads the key through
 * getSecretKey, decodes the saved seed as the GCM IV, and returns Base64 ciphertext. It returns
 * null after reporting any failure. Because key and IV stay fixed, equal inputs give equal
 * outputs.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.renvelia.devicefingerprint.tools.CrashReporter
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

public class KeystoreEncryptor(context: Context) {

    /**
     * Set by ensureKeyExists and again on each getSecretKey call. Only those two methods use it.
     */
    private lateinit var keyStore: KeyStore

    /**
     * ensureKeyExists catches its own errors, so this catch mainly takes failures from
     * ensureSeedStored, which has no try of its own. Either way the constructor never throws.
     */
    init {
        try {
            ensureKeyExists(context)
            ensureSeedStored(context)
        } catch (e: Throwable) { CrashReporter.report(e) }
    }

    /**
     * Loads the store again on each call and fetches the key by alias. A missing entry is thrown
     * with a message instead of reaching the cast. Every failure ends as null after a report.
     */
    private fun getSecretKey(): SecretKey? {
        return try {
            keyStore = KeyStore.getInstance(`Deobfuscator$devicefingerprint$Release`.getString(-6847498182020801294L))
            // load(null) initialises a store that has no file or password. It must run before any
            // lookup on the KeyStore.
            keyStore.load(null)
            (keyStore.getKey(`Deobfuscator$devicefingerprint$Release`.getString(-6847498452603740942L), null)
                ?: throw NullPointerException(`Deobfuscator$devicefingerprint$Release`.getString(-6847498499848381198L))) as SecretKey
        } catch (e: Throwable) { CrashReporter.report(e); null }
    }

    private fun ensureKeyExists(context: Context) {
        try {
            keyStore = KeyStore.getInstance(`Deobfuscator$devicefingerprint$Release`.getString(-6847495626515260174L))
            keyStore.load(null)

            // Key generation is skipped when the checked alias already exists.
            if (!keyStore.containsAlias(`Deobfuscator$devicefingerprint$Release`.getString(-6847495897098199822L))) {
                val keyGenerator = KeyGenerator.getInstance(
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847495944342840078L),
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847495961522709262L)
                )
                // The spec permits both encrypt and decrypt. It turns off randomized encryption so
                // that the keystore accepts the caller-supplied IV that encrypt passes in encrypt
                // mode.
                keyGenerator.init(
                    KeyGenParameterSpec.Builder(
                        `Deobfuscator$devicefingerprint$Release`.getString(-6847496030242185998L),
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    )
                        .setBlockModes(`Deobfuscator$devicefingerprint$Release`.getString(-6847496077486826254L))
                        .setEncryptionPaddings(`Deobfuscator$devicefingerprint$Release`.getString(-6847496094666695438L))
                        .setRandomizedEncryptionRequired(false)
                        .build()
                )
                // The returned key is not kept here; getSecretKey later fetches it from the store.
                keyGenerator.generateKey()
            }
        } catch (e: Throwable) { CrashReporter.report(e) }
    }

    /**
     * Has no try of its own, so an error here propagates to the init block's catch.
     */
    private fun ensureSeedStored(context: Context) {
        val prefs = context.getSharedPreferences(`Deobfuscator$devicefingerprint$Release`.getString(-6847501029584118542L), Context.MODE_PRIVATE)
        val existing = prefs.getString(`Deobfuscator$devicefingerprint$Release`.getString(-6847501167023072014L), null)
        // An existing value is never overwritten, so the IV stays fixed for the life of the app's
        // data.
        if (existing == null) {
            // 12 bytes is the IV length GCM is designed around. Base64.DEFAULT encodes it as 16
            // characters plus a trailing newline, which decoding skips.
            val seed = SecureRandom().generateSeed(12)
            val base64Seed = Base64.encodeToString(seed, Base64.DEFAULT)
            with(prefs.edit()) {
                putString(`Deobfuscator$devicefingerprint$Release`.getString(-6847501240037516046L), base64Seed)
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                apply()
            }
        }
    }

    /**
     * A null key from getSecretKey makes cipher.init throw. That error, like every other failure
     * here, is reported and turned into null.
     */
    fun encrypt(context: Context, plainText: String): String? {
        return try {
            val prefs = context.getSharedPreferences(`Deobfuscator$devicefingerprint$Release`.getString(-6847499144093475598L), Context.MODE_PRIVATE)
            val base64Seed = prefs.getString(`Deobfuscator$devicefingerprint$Release`.getString(-6847499281532429070L), null)
            val cipher = Cipher.getInstance(`Deobfuscator$devicefingerprint$Release`.getString(-6847499354546873102L))
            // The stored seed serves as the GCM IV.
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), GCMParameterSpec(128, Base64.decode(base64Seed, Base64.DEFAULT)))
            // With a 128-bit tag, the ciphertext is 16 bytes longer than the input. For example, a
            // 20-byte string becomes 36 bytes, which Base64.DEFAULT writes as 48 characters plus a
            // newline.
            val encrypted = cipher.doFinal(plainText.toByteArray(Charset.forName(`Deobfuscator$devicefingerprint$Release`.getString(-6847499715324125966L))))
            Base64.encodeToString(encrypted, Base64.DEFAULT)
        } catch (e: Throwable) { CrashReporter.report(e); null }
    }

    companion object {
        // Resolved once when the class is loaded; the values are not kept.
        init {
            `Deobfuscator$devicefingerprint$Release`.getString(-6847501313051960078L)
            `Deobfuscator$devicefingerprint$Release`.getString(-6847501403246273294L)
            `Deobfuscator$devicefingerprint$Release`.getString(-6847501480555684622L)
            `Deobfuscator$devicefingerprint$Release`.getString(-6847501527800324878L)
            `Deobfuscator$devicefingerprint$Release`.getString(-6847501596519801614L)
            `Deobfuscator$devicefingerprint$Release`.getString(-6847501733958755086L)
            `Deobfuscator$devicefingerprint$Release`.getString(-6847501849922872078L)
        }
    }
}
