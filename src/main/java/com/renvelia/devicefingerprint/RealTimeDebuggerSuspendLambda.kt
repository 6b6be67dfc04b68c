package com.renvelia.devicefingerprint

import android.os.Debug
import com.renvelia.devicefingerprint.tools.CrashReporter
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Suspend lambda theo dõi debugger thời gian thực. Poll
 * [Debug.isDebuggerConnected] mỗi [intervalMs] và emit kết quả lên
 * `debuggerFlow`; lỗi khi đọc được báo qua [CrashReporter] và coi như false.
 * Khi [DataMonitoring.isContinuousMode] là false thì gọi `cancelVpnCheckJob`.
 */
suspend fun DataMonitoring.runRealTimeDebugger(intervalMs: Long) = coroutineScope {
    while (isActive) {
        // A failed read is reported and treated as false, so polling continues instead of the
        // exception ending the scope.
        val status = runCatching { Debug.isDebuggerConnected() }
            .onFailure { CrashReporter.report(it) }
            .getOrDefault(false)
        debuggerFlow.emit(status)
        // The check comes after the emit, so every tick publishes a status before
        // cancelVpnCheckJob is called.
        if (!isContinuousMode()) {
            cancelVpnCheckJob()
            break
        }
        delay(intervalMs)
    }
}
