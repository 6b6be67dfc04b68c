/*
 * Collects debuggerFlow into a DebuggerStatusEmitter and stays suspended until the flow finishes
 * or the coroutine is cancelled.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback

internal suspend fun BureauAPIInternal.DebuggerStatusWatcher(callback: SuspiciousSignalCallback) {
    monitoringManager.debuggerFlow.collect(DebuggerStatusEmitter(callback, this))
}
