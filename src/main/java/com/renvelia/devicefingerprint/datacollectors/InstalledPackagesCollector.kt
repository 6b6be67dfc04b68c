/*
 * Joins six package-name lists from PackageNameLists, three read as values and three built by
 * calls. It keeps only the names that PermissionChecker reports as installed.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import com.renvelia.base.PermissionChecker
import com.renvelia.devicefingerprint.tools.CrashReporter

public class InstalledPackagesCollector(private val context: Context) {

    fun getInstalledPackages(): List<String> {
        // Any Throwable, including one raised while checking a single package, discards the
        // partial result and returns an empty list.
        return try {
            val pm = context.packageManager
            val resKeys = PackageNameLists.resKeys
            val rootKeys = PackageNameLists.rootKeys
            val qaKeys = PackageNameLists.qaKeys
            val deBugKeys = PackageNameLists.deBugKeys()
            val systemKeys = PackageNameLists.systemKeys()
            val sslToolKeys = PackageNameLists.sslToolKeys()
            (resKeys + rootKeys + qaKeys + deBugKeys + systemKeys + sslToolKeys)
                .filter { PermissionChecker.isPackageInstalled(pm, it) }
                .toList()
        } catch (e: Throwable) { CrashReporter.report(e); emptyList() }
    }
}
