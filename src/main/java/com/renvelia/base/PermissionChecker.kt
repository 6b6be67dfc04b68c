/*
 * Checks runtime permission grants and whether a package is installed. Both report their answer
 * only as a Boolean.
 */
package com.renvelia.base

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object PermissionChecker {
    /**
     * Returns true only when every listed permission is granted, so an empty list gives true.
     */
    fun hasPermissions(
        context: Context,
        permissionList: List<String>,
    ): Boolean = permissionList.all {
        ContextCompat.checkSelfPermission(context, it) ==
                PackageManager.PERMISSION_GRANTED
    }

    fun isPackageInstalled(
        packageManager: PackageManager,
        packageName: String,
    ): Boolean = runCatching {
        // From Android 13 the flags go in as a PackageInfoFlags long. Older versions take the int
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(
                packageName, PackageManager.PackageInfoFlags.of(
                    PackageManager.GET_META_DATA.toLong(),
                )
            )
        } else {
            packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_META_DATA,
            )
        }
    }.isSuccess
}
