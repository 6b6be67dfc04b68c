/*
 * Collects mockGpsFlow into a MockGpsStatusEmitter, suspending until the flow completes or the
 * coroutine is cancelled.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback

internal suspend fun BureauAPIInternal.MockGpsStatusWatcher(callback: SuspiciousSignalCallback) {
    monitoringManager.mockGpsFlow.collect(MockGpsStatusEmitter(callback, this))
}
