/*
 * Collects vpnFlow into a VpnStatusEmitter until the flow ends or the coroutine is cancelled.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback

internal suspend fun BureauAPIInternal.VpnStatusWatcher(callback: SuspiciousSignalCallback) {
    monitoringManager.vpnFlow.collect(VpnStatusEmitter(callback, this))
}
