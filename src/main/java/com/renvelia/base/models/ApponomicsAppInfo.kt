/*
 * Holds one installed app's identity, timestamps and permission data; the first five fields stay
 * mutable after construction, the rest are fixed.
 */
package com.renvelia.base.models

import androidx.annotation.Keep

@Keep
data class ApponomicsAppInfo(
    var packageName: String,
    var firstInstallTime: Long,
    var lastUpdateTime: Long,
    var lastModifiedTime: Long,
    var stats: List<String>?,
    val appLabel: String,
    val installerPackage: String?,
    val uid: Int,
    val splitApkDirs: List<String>,
    val declaredPermissions: List<String>?
)
