package com.renvelia.devicefingerprint.datacollectors

import android.content.ContentResolver
import android.content.Context
import android.content.IntentFilter
import android.provider.Settings
import com.renvelia.devicefingerprint.tools.report

/**
 * The settings collector that also reads the developer options: the Global and Secure tables go
 * through [SettingsProvider]. A failed read gives "" or false.
 */
class AdbCollector(private val contentResolver: ContentResolver, private val context: Context) :
    SettingsCollector by SettingsProvider(contentResolver, context) {

    /** The "USB debugging" development setting (Global adb_enabled), or "" when unset. */
    fun getDevelopmentSettingValue(): String = readGlobal(Settings.Global.ADB_ENABLED)

    /** The developer options switch (Global development_settings_enabled), or "" when unset. */
    fun developmentSettingsValue(): String = readGlobal(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED)

    /** True when USB debugging is on and the USB state broadcast says a host is connected. */
    fun isAdbEnabled(): Boolean = try {
        getDevelopmentSettingValue() == "1" &&
            context.registerReceiver(null, IntentFilter("android.hardware.usb.action.USB_STATE"))
                ?.getBooleanExtra("connected", false) == true
    } catch (t: Throwable) {
        t.report()
        false
    }

    private fun readGlobal(name: String): String = try {
        Settings.Global.getString(contentResolver, name) ?: ""
    } catch (t: Throwable) {
        t.report()
        ""
    }
}
