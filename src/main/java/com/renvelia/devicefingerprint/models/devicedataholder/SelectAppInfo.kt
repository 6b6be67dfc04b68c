package com.renvelia.devicefingerprint.models.devicedataholder

/** Install times, data-folder modification time and `stat` output of one watched app. */
data class SelectAppInfo(
    val packageName: String,
    val firstInstallTime: Long,
    val lastUpdateTime: Long,
    val appStrorageLastModifyTime: Long,
    val stat: List<String?>?,
)
