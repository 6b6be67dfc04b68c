/*
 * Combines seven live status flows with four device checks, taken once at the start, into
 * LocalSignals snapshots. Each settled, changed snapshot goes to a LocalSignalsCollector for
 * upload under the given session. The call suspends until the combined flow ends or its coroutine
 * is cancelled.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.LocalSignals
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onStart

/**
 * The FlowPreview opt-in is for debounce. The lambda reads statuses by position in combine's
 * argument order, so reordering the flows would shift every LocalSignals field they fill.
 */
@OptIn(FlowPreview::class)
suspend fun BureauAPIInternal.CollectSignalsContinuation(extraSignals: Map<String, String>, sessionId: String) {
    // These four checks run once, before collection starts. The lambda captures their results, so
    // every snapshot repeats them unchanged for the life of the flow.
    val isAppClone = monitoringManager.isAppCloned()
    val isBootloaderUnlocked = monitoringManager.isBootloaderUnlocked()
    val isDebuggable = monitoringManager.isDebuggable()
    // Downstream, debounce(250L) drops any snapshot replaced within 250 ms. For example, the
    // all-false start followed quickly by real detector values yields a single snapshot.
    // distinctUntilChanged then skips a snapshot that LocalSignals.equals finds equal to the
    // previous one.
    val isRootedDevice = monitoringManager.isRooted()

    // Every status flow starts with false so the combined flow emits before all detectors have reported.
    combine(
        monitoringManager.vpnFlow.onStart { emit(false) },
        monitoringManager.mockGpsFlow.onStart { emit(false) },
        monitoringManager.debuggerFlow.onStart { emit(false) },
        monitoringManager.developmentSettingsFlow.onStart { emit(false) },
        monitoringManager.developerModeFlow.onStart { emit(false) },
        monitoringManager.hookingFlow.onStart { emit(false) },
        monitoringManager.adbFlow.onStart { emit(false) },
    ) { statuses: Array<Boolean> ->
        LocalSignals(
            statuses[0],
            statuses[1],
            statuses[2],
            statuses[3],
            statuses[4],
            statuses[5],
            statuses[6],
            isAppClone,
            isBootloaderUnlocked,
            isDebuggable,
            isRootedDevice,
            extraSignals
        )
    }
        .debounce(250L)
        .distinctUntilChanged()
        .collect(LocalSignalsCollector(this, sessionId))
}
