package com.renvelia.devicefingerprint.models.devicedataholder

/**
 * Internal data-object for network information
 *
 * @param ethernetMACAddress_ Ethernet MAC Address of the network interface
 * @param iPV4_ IPV4 address of the network
 * @param iPV6_ IPV6 address of the network
 * @param isVpnConnected_ Whether a VPN is connected on the network
 * @param wifiMacAddress_ WIFI MAC Address of the network interface
 * @param isWifiConnected_ Whether WIFI is connected on the network
 * @param isCellularConnected_ Whether a Cellular network is connected
 * @param networkType The type of Network the device is connected to
 */
internal class NetworkInfo(
    var ethernetMACAddress_: String? = null,
    var iPV4_: String? = null,
    var iPV6_: String? = null,
    var isVpnConnected_: Boolean? = null,
    var wifiMacAddress_: String? = null,
    var isWifiConnected_: Boolean? = null,
    var isCellularConnected_: Boolean? = null,
    var networkType: String = ""
)
