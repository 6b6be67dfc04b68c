/*
 * Same shape as GPSLocation but a distinct type, so never interchangeable.
 */
package com.renvelia.devicefingerprint.models.devicedataholder

data class IPLocation(
    val city: String?,
    val country: String?,
    val latitude: Double?,
    val longitude: Double?,
    val region: String?
)
