package com.renvelia.devicefingerprint.models.devicedataholder

/** The risk server's insights on a submit, decrypted from its reply. */
data class Insights(
    val gpsLocation: GPSLocation? = null,
    val ipLocation: IPLocation? = null,
    val ipSecurity: IPSecurity? = null,
)
