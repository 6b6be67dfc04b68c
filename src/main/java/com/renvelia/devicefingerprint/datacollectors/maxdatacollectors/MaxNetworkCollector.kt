/*
 * Each method reads a system service and packs the result into a holder. On any failure it reports
 * the error and returns the holder's default, so DataMapper's fields get a value either way.
 */
package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors

import android.content.Context
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.renvelia.devicefingerprint.models.devicedataholder.TelecomBaseStationInfo
import com.renvelia.devicefingerprint.models.devicedataholder.WifiInfoParameters
import com.renvelia.devicefingerprint.tools.report

/** The connected Wi-Fi network and the cellular operator. */
internal class MaxNetworkCollector(private val context: Context) {
    /**
     * The suppression covers the deprecated connectionInfo read and applies to the whole method.
     */
    @Suppress("DEPRECATION")
    fun getWifiInfoParameters(): WifiInfoParameters = try {
        val info = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo
        // With no connection info, ssid and bssid are empty and rssi is -1.
        WifiInfoParameters(info?.ssid ?: "", info?.bssid ?: "", info?.rssi ?: -1)
    } catch (t: Throwable) {
        t.report()
        WifiInfoParameters()
    }

    /** MCC and MNC come from the operator code (its first three digits are the MCC). */
    fun getTelecomBaseStationInfo(): TelecomBaseStationInfo = try {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // networkOperator may be null, and orEmpty guards that. For example, "310260" gives MCC
        // "310" and MNC "260", while an empty operator gives "" for both.
        val operator = telephony.networkOperator.orEmpty()
        TelecomBaseStationInfo(
            telephony.phoneType.toString(),
            operator.take(3),
            operator.drop(3),
        )
    } catch (t: Throwable) {
        t.report()
        TelecomBaseStationInfo()
    }
}
