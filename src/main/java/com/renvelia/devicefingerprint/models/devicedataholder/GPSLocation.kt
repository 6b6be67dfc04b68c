/*
 * Holds a place as city, country, region and coordinates, each nullable.
 */
package com.renvelia.devicefingerprint.models.devicedataholder

data class GPSLocation(
    val city: String?,
    val country: String?,
    val latitude: Double?,
    val longitude: Double?,
    val region: String?
)
