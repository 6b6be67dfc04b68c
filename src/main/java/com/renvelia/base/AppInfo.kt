/*
 * Reads the host app's label, package name and version through PackageManager. Every failure is
 * passed to reportCrash and turned into an empty string, so callers get no exception.
 * getPackageName and getVersion both go through loadPackageInfo, which gives null when the lookup
 * fails.
 */
package com.renvelia.base

import android.content.Context
import android.content.pm.PackageInfo

internal class AppInfo(private val context: Context) {

    fun getAppName(): String = try {
        context.applicationInfo.loadLabel(context.packageManager).toString()
    } catch (e: Throwable) {
        reportCrash(e)
        ""
    }

    fun getPackageName(): String = try {
        loadPackageInfo()?.packageName ?: ""
    } catch (e: Throwable) {
        reportCrash(e)
        ""
    }

    fun getVersion(): String = try {
        // Joins name and code with a plus sign: versionName "1.2" and versionCode 5 give "1.2+5",
        // and null info gives "+".
        val pkgInfo = loadPackageInfo()
        "${pkgInfo?.versionName ?: ""}+${pkgInfo?.versionCode ?: ""}"
    } catch (e: Throwable) {
        reportCrash(e)
        ""
    }

    /**
     * Flags of 0 ask only for the basic PackageInfo fields.
     */
    private fun loadPackageInfo(): PackageInfo? = try {
        context.packageManager.getPackageInfo(
            context.packageName,
            0,
        )
    } catch (e: Throwable) {
        reportCrash(e)
        null
    }
}
