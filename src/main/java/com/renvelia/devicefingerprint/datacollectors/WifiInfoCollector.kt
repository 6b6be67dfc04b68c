/*
 * Exposes the current Wi-Fi connection through the ScreenInfoSource getters: getHeight returns
 * rssi, getWidth the SSID, getOrientation the MAC address, and getDensity the BSSID. Connection
 * info is read once at construction and cached, so these values reflect the connection at that
 * moment, with getOrientation the only getter that queries the manager again. Errors are reported
 * and replaced by -1 or "".
 */
package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import com.renvelia.devicefingerprint.tools.CrashReporter

class WifiInfoCollector(context: Context) : ScreenInfoSource {

    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * If this read fails, wifiInfo stays null and the cached getters return their defaults: -1 for
     * getHeight and "" for the others.
     */
    private val wifiInfo: WifiInfo? = try {
        wifiManager.connectionInfo
    } catch (e: Throwable) {
        CrashReporter.report(e)
        null
    }

    override fun getHeight(): Int {
        return try {
            wifiInfo?.rssi ?: -1
        } catch (e: Throwable) {
            CrashReporter.report(e)
            -1
        }
    }

    override fun getWidth(): String {
        return try {
            wifiInfo?.ssid.orEmpty()
        } catch (e: Throwable) {
            CrashReporter.report(e)
            ""
        }
    }

    override fun getOrientation(): String {
        return try {
            // Reads connectionInfo again instead of using the cached value, and any exception here
            // yields "".
            wifiManager.connectionInfo.macAddress
        } catch (e: Throwable) {
            CrashReporter.report(e)
            ""
        }
    }

    override fun getDensity(): String {
        return try {
            wifiInfo?.bssid.orEmpty()
        } catch (e: Throwable) {
            CrashReporter.report(e)
            ""
        }
    }
}
