package com.renvelia.devicefingerprint.models.devicedataholder

/**
 * Internal data-object for device metadata
 *
 * @param gpsEnabled Whether GPS is enabled on device
 * @param networkEnabled Whether Network is enabled on device
 * @param clientInfo Information about the Bureau Client
 */
internal class MetaData(
    var gpsEnabled: Boolean = false,
    var networkEnabled: Boolean = false,
    var clientInfo : ClientInfo = ClientInfo()
)
