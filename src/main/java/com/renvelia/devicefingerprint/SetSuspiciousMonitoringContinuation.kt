/*
 * Stores the callback on the owner, then launches one watcher coroutine per status flow through
 * ioDispatcher. When a session id is present, it also launches a snapshot-upload coroutine. It
 * then passes the callback and scan settings to the monitoring manager and brackets the whole
 * setup with two analytics events.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.analytics.EventLogger
import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.models.SuspiciousSignalCheckMode
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

/**
 * Starts suspicious-signal monitoring. Each watcher gets its own job because every collect below
 * suspends for as long as its flow runs. shutdown cancels the eight jobs.
 */
suspend fun BureauAPIInternal.SetSuspiciousMonitoringContinuation(callback: SuspiciousSignalCallback, sessionId: String?, scanMode: SuspiciousSignalCheckMode, interval: Long, customSignals: Map<String, String>) {
    EventLogger.EventLoggerKt.logEmptyEvent(analyticsLogger, `Deobfuscator$devicefingerprint$Release`.getString(-6847461365561139982L))

    // The callback is stored before any job launches, so the owner holds the same callback the
    // watchers report to.
    this.suspiciousSignalCallback = callback

    // With a null session id, no snapshots are uploaded and eighthSignalJob is not assigned here,
    // so it keeps any earlier value.
    if (sessionId != null) {
        eighthSignalJob = ioDispatcher.launch {
            CollectSignalsContinuation(customSignals, sessionId)
        }
    }

    // Each launch returns at once, so the seven watchers run concurrently and this function does
    // not wait for any of them.
    firstSignalJob = ioDispatcher.launch {
        VpnStatusWatcher(callback)
    }
    secondSignalJob = ioDispatcher.launch {
        MockGpsStatusWatcher(callback)
    }
    thirdSignalJob = ioDispatcher.launch {
        DebuggerStatusWatcher(callback)
    }
    fourthSignalJob = ioDispatcher.launch {
        DeveloperModeStatusWatcher(callback)
    }
    fifthSignalJob = ioDispatcher.launch {
        AdbEnabledStatusWatcher(callback)
    }
    sixthSignalJob = ioDispatcher.launch {
        AdbConnectedStatusWatcher(callback)
    }
    seventhSignalJob = ioDispatcher.launch {
        HookingStatusWatcher(callback)
    }

    // This is reached right after the launches, with no suspension between them.
    monitoringManager.reportSuspiciousSignals(callback)
    monitoringManager.registerDataMonitoring(scanMode, interval)

    // The closing event marks the end of setup, not the end of monitoring.
    EventLogger.EventLoggerKt.logEmptyEvent(analyticsLogger, `Deobfuscator$devicefingerprint$Release`.getString(-6847461468640355086L))
}
