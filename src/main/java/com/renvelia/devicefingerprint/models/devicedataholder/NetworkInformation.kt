package com.renvelia.devicefingerprint.models.devicedataholder

/**
 * A DataClass for information about the Network a user device is connected to.
 *
 * @param ipType The type of IP address a user is having - if returned.
 * @param isp The network provider's name if returned.
 */
internal data class NetworkInformation(
    val ipType: String?,
    val isp: String?,
)
