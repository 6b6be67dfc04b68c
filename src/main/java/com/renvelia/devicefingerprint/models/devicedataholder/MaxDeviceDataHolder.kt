/*
 * Extends DeviceDataHolder with extra nullable sections and three non-null sections that start as
 * default-constructed instances.
 */
package com.renvelia.devicefingerprint.models.devicedataholder

/**
 * Internal, so only this module can build it; the last three fields need no null checks when read.
 */
internal class MaxDeviceDataHolder(
    var devicePersonalizationInfo_: DevicePersonalizationInfo? = null,
    var deviceSecurityInfo_: DeviceSecurityInfo? = null,
    var encryptionStatus_: Int? = null,
    var sensorsInfo_: SensorsInfo? = null,
    var telecomBaseStationInfo_: TelecomBaseStationInfo = TelecomBaseStationInfo(),
    var socialEngineeringInfo: SocialEngineeringInfo = SocialEngineeringInfo(),
    var wifiInfoParameters: WifiInfoParameters = WifiInfoParameters()
) : DeviceDataHolder()
