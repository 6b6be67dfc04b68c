/*
 * Collects the ADB connection flow into an AdbConnectedStatusEmitter, suspending until the flow
 * ends or the coroutine is cancelled.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback

internal suspend fun BureauAPIInternal.AdbConnectedStatusWatcher(callback: SuspiciousSignalCallback) {
    monitoringManager.adbFlow.collect(AdbConnectedStatusEmitter(callback, this))
}
