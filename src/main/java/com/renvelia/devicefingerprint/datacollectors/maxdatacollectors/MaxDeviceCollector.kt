package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors

import android.app.KeyguardManager
import android.content.Context
import com.renvelia.devicefingerprint.tools.report

/** Whether the device is protected by a screen lock. */
class MaxDeviceCollector(private val context: Context) {
    fun isDeviceSecure(): Boolean = try {
        (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceSecure
    } catch (t: Throwable) {
        t.report()
        false
    }
}
