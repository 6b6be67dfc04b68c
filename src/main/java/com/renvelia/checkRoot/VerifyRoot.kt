package com.renvelia.checkRoot

import android.content.Context
import android.os.Build
import java.io.File

/** Checks the device for signs of root: a test-keys build, an `su` binary or a superuser app. */
class VerifyRoot(private val context: Context) {
    private val suPaths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/data/local/bin/su", "/data/local/xbin/su")
    private val superuserPackages = listOf("eu.chainfire.supersu", "com.topjohnwu.magisk", "com.noshufou.android.su")

    fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true ||
            suPaths.any { File(it).exists() } ||
            superuserPackages.any { runCatching { context.packageManager.getPackageInfo(it, 0) }.isSuccess }
}
