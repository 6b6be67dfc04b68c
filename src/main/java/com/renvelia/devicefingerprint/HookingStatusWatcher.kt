/*
 * Collects hookingFlow into a HookingStatusEmitter until the flow ends or the coroutine is
 * cancelled.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback

internal suspend fun BureauAPIInternal.HookingStatusWatcher(callback: SuspiciousSignalCallback) {
    monitoringManager.hookingFlow.collect(HookingStatusEmitter(callback, this))
}
