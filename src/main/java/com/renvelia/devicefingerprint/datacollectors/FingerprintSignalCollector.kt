package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.renvelia.devicefingerprint.tools.report

/** The app's own permission signals: which of its requested permissions are granted. */
class FingerprintSignalCollector(private val context: Context) {
    fun getGrantedPermissions(): List<String> = try {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        val flags = info.requestedPermissionsFlags ?: IntArray(0)
        info.requestedPermissions.orEmpty().filterIndexed { i, _ ->
            i < flags.size && flags[i] and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0
        }
    } catch (t: Throwable) {
        t.report()
        emptyList()
    }
}
