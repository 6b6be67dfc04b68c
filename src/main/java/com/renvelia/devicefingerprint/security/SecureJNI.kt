/*
 * Loads a native library the first time the object is used and exposes five native calls: two that
 * check a string and three that return strings. A load failure is reported and swallowed, so later
 * native calls then throw UnsatisfiedLinkError.
 */
package com.renvelia.devicefingerprint.security

import com.renvelia.devicefingerprint.tools.CrashReporter

import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

internal object SecureJNI {
    init {
        try {
            System.loadLibrary(`Deobfuscator$devicefingerprint$Release`.getString(-6847475762291516174L))
        } catch (error: Throwable) {
            CrashReporter.report(error)
        }
    }

    external fun getKey(key: String): Boolean
    external fun getKey2(key: String): Boolean
    external fun getPKP1c(): String
    external fun getPKP2c(): String
    external fun getPKP3c(): String
}
