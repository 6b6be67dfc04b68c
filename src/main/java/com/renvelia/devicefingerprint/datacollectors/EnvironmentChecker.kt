/*
 * Provides two environment checks: whether the app's private files directory can be confirmed to
 * exist, tested through both the native NDKMappers call and java.io.File, and whether the app
 * holds one of a small set of permissions chosen by API level.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.renvelia.devicefingerprint.BureauAPIInternal
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.tools.NDKMappers
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`
import java.io.File

class EnvironmentChecker(val context: Context, val ndkMappers: NDKMappers) {
    private val packageManager: PackageManager = context.packageManager

    /*
        false -> great
     */
    fun hasNormalFilesDir(): Boolean {
        return try {
            // Returns true when the native check reports -1 or File sees no such path; a path that
            // both confirm gives false, as does any exception.
            val filesDir = context.filesDir
            val path = filesDir.absolutePath
            (ndkMappers.isPathReallyExist(path) == -1 || !(File(path).exists()))
        } catch (e: Throwable) {
            CrashReporter.report(e)
            false
        }
    }

    fun hasSuspiciousApps(): Boolean {
        // permission checks differ by API level
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (
                (
                    BureauAPIInternal.hasAllPermissions(
                        context, listOf(
                            `Deobfuscator$devicefingerprint$Release`.getString(-6847483527592387342L)
                        )
                    )
                    ) ||

                    (
                        BureauAPIInternal.hasAllPermissions(
                            context, listOf(
                                `Deobfuscator$devicefingerprint$Release`.getString(-6847483712275981070L)
                            )
                        )
                        )
                )
        } else {
            (
                BureauAPIInternal.hasAllPermissions(
                    context, listOf(
                        `Deobfuscator$devicefingerprint$Release`.getString(-6847483901254542094L)
                    )
                )
                )
        }
    }
}
