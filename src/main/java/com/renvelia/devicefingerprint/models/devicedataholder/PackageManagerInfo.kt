package com.renvelia.devicefingerprint.models.devicedataholder

/** This app's version and install time, and the watched apps found installed. */
data class PackageManagerInfo(
    val appVersion_: String? = null,
    val installTime_: Long? = null,
    val selectAppInfo_: List<SelectAppInfo>? = null,
)
