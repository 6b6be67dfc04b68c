/*
 * Each instance loads a native library when it is built, reporting any load failure. It then
 * exposes native calls for the application id and a source directory, plus Int results for a path
 * check and a Frida check.
 */
package com.renvelia.devicefingerprint.tools

import android.content.Context

import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

class NDKMappers {
    init {
        try {
            System.loadLibrary(`Deobfuscator$devicefingerprint$Release`.getString(-6847468675595477774L))
        } catch (error: Throwable) {
            CrashReporter.report(error)
        }
    }

    external fun getApplicationId(): String

    external fun getSourceDir(context: Context): String

    external fun isPathReallyExist(path: String?): Int

    external fun checkFrida(): Int
}
