/*
 * Encrypts one fixed string with KeystoreEncryptor and returns its Base64 text. The text stays the
 * same from call to call while the stored key and IV are unchanged. A null from encrypt and a
 * thrown error each yield a fallback string.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import com.renvelia.devicefingerprint.tools.CrashReporter
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

public class EncryptedIdCollector(private val context: Context, private val encryptor: KeystoreEncryptor) {
    fun getEncryptedId(): String {
        return try {
            encryptor.encrypt(context, `Deobfuscator$devicefingerprint$Release`.getString(-6847509086942765838L))
                ?: `Deobfuscator$devicefingerprint$Release`.getString(-6847509142777340686L)
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847509082647798542L) }
    }
}
