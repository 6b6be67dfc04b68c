package com.renvelia.devicefingerprint.models.devicedataholder

/** The device's location fix as sent: coordinates as strings, and whether the fix is mocked. */
data class LocationInfo(
    val currentLocation_: CurrentLocation? = null,
    val isMockGPS_: Boolean? = null,
) {
    data class CurrentLocation(val latitude_: String?, val longitude_: String?)
}
