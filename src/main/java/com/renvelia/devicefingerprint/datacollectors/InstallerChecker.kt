/*
 * Finds which package installed this app and tests whether it is one of two allowed store
 * installers; both methods report exceptions to CrashReporter and return a fallback.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.os.Build
import com.renvelia.devicefingerprint.tools.CrashReporter

class InstallerChecker(
    var context: Context
) {

    fun getInstallerPackage(): String? {
        return try {
            // getInstallSourceInfo is used from API 30 (R); its result can be null when no
            // installer is recorded, while a failure returns an empty string instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName)
            }
        } catch (e: Throwable) {
            CrashReporter.report(e)
            ""
        }
    }

    fun isInstalledFromStore(): Boolean {
        return try {
            val allowedSources = mutableListOf<String>()
            allowedSources.addAll(
                listOf(
                    "com.android.vending", // google play
                    "com.google.android.feedback" // also google play
                )
            )
            val installer: String? =
                context.packageManager.getInstallerPackageName(context.packageName)
            // The installer is read with getInstallerPackageName on every API level; null gives
            // false, and otherwise it must equal an allowed entry exactly.
            installer != null && allowedSources.contains(installer)
        } catch (e: Throwable) {
            CrashReporter.report(e)
            false
        }
    }
}
