package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors

import android.content.Context
import com.renvelia.devicefingerprint.tools.report

/** The app's own install and update times. */
class MaxAppCollector(private val context: Context) {
    fun getInstallTimes(): Pair<Long, Long> = try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        Pair(info.firstInstallTime, info.lastUpdateTime)
    } catch (t: Throwable) {
        t.report()
        Pair(0L, 0L)
    }
}
