package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.os.SystemClock

/** Time since boot: the elapsed milliseconds, and the boot and current wall-clock times. */
class BatteryStateCollector(private val context: Context) : TimingSource {
    override fun getElapsed(): Long = SystemClock.elapsedRealtime()

    override fun getTimestamps(): Pair<Long, Long> {
        val now = System.currentTimeMillis()
        return Pair(now - SystemClock.elapsedRealtime(), now)
    }
}
