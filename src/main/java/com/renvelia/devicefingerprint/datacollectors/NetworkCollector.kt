package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.renvelia.devicefingerprint.tools.report

/** Reads the state of the active network. */
open class NetworkCollector(private val context: Context) {
    /** True when the active network carries a VPN transport; a failed read gives false. */
    fun isVpnConnected(): Boolean = try {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
    } catch (t: Throwable) {
        t.report()
        false
    }
}
