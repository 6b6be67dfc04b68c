package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.renvelia.devicefingerprint.models.devicedataholder.BatteryInfo
import com.renvelia.devicefingerprint.models.devicedataholder.MaxBatteryInfo
import com.renvelia.devicefingerprint.models.devicedataholder.MaxBatteryInfo.Companion.toMaxBatteryInfo
import com.renvelia.devicefingerprint.tools.report

/** Battery level, health and charging state from the sticky battery broadcast. */
class MaxBatteryCollector(private val context: Context) {
    fun getBatteryInfo(): MaxBatteryInfo = try {
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        BatteryInfo(if (level >= 0 && scale > 0) level * 100.0 / scale else null).toMaxBatteryInfo(
            (intent?.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
                ?: BatteryManager.BATTERY_HEALTH_UNKNOWN).toString(),
            status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
        )
    } catch (t: Throwable) {
        t.report()
        BatteryInfo().toMaxBatteryInfo()
    }
}
