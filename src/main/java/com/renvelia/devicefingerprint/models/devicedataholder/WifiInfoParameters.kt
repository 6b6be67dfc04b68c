package com.renvelia.devicefingerprint.models.devicedataholder

/**
 * Model Class for collecting WifiInformation
 *
 * @param SSID Network SSID a device connected to
 * @param BSSID Network BSSID a device connected to
 * @param RSSI Received Signal Strength Indication (RSSI)
 */
internal class WifiInfoParameters(
    val SSID: String = "",
    val BSSID: String = "",
    val RSSI: Int = -1
)
