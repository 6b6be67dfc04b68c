package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.models.SuspiciousSignalCheckMode
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

/**
 * Starts suspicious-signal monitoring. Each watcher gets its own job because every collect below
 * suspends for as long as its flow runs.
 */
suspend fun BureauAPIInternal.SetSuspiciousMonitoringContinuation(callback: SuspiciousSignalCallback, sessionId: String?, scanMode: SuspiciousSignalCheckMode, interval: Long, customSignals: Map<String, String>) {
    analyticsLogger.logInfo(`Deobfuscator$devicefingerprint$Release`.getString(-6847461365561139982L))

    this.suspiciousSignalCallback = callback

    // Local signals are collected and sent only when a session id is given. With null, only the
    // watchers start.
    if (sessionId != null) {
        localSignalsJob = IOCoroutineDispatcher.launch(taskRunner) {
            CollectSignalsContinuation(customSignals, sessionId)
        }
    }

    vpnStatusJob = IOCoroutineDispatcher.launch(taskRunner) {
        VpnStatusWatcher(callback)
    }
    mockGpsStatusJob = IOCoroutineDispatcher.launch(taskRunner) {
        MockGpsStatusWatcher(callback)
    }
    debuggerStatusJob = IOCoroutineDispatcher.launch(taskRunner) {
        DebuggerStatusWatcher(callback)
    }
    developerModeStatusJob = IOCoroutineDispatcher.launch(taskRunner) {
        DeveloperModeStatusWatcher(callback)
    }
    adbEnabledStatusJob = IOCoroutineDispatcher.launch(taskRunner) {
        AdbEnabledStatusWatcher(callback)
    }
    adbConnectedStatusJob = IOCoroutineDispatcher.launch(taskRunner) {
        AdbConnectedStatusWatcher(callback)
    }
    hookingStatusJob = IOCoroutineDispatcher.launch(taskRunner) {
        HookingStatusWatcher(callback)
    }

    // Reached right after the launches, because launch does not wait for the watchers.
    stateStore.reportSuspiciousSignals(callback)
    stateStore.registerDataMonitoring(scanMode, interval)

    analyticsLogger.logInfo(`Deobfuscator$devicefingerprint$Release`.getString(-6847461468640355086L))
}
