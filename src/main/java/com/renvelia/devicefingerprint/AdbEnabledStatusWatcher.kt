/*
 * Collects developerModeFlow into an AdbEnabledStatusEmitter. It suspends until that flow
 * completes or the coroutine is cancelled.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback

internal suspend fun BureauAPIInternal.AdbEnabledStatusWatcher(callback: SuspiciousSignalCallback) {
    monitoringManager.developerModeFlow.collect(AdbEnabledStatusEmitter(callback, this))
}
