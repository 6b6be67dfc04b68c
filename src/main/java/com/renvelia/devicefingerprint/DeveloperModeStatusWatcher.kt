/*
 * Collects developmentSettingsFlow into a DeveloperModeStatusEmitter, suspending until collection
 * ends or the coroutine is cancelled.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback

internal suspend fun BureauAPIInternal.DeveloperModeStatusWatcher(callback: SuspiciousSignalCallback) {
    monitoringManager.developmentSettingsFlow.collect(DeveloperModeStatusEmitter(callback, this))
}
