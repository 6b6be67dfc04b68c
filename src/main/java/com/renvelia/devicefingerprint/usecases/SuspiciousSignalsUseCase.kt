package com.renvelia.devicefingerprint.usecases

import com.renvelia.devicefingerprint.BureauAPIInternal
import com.renvelia.devicefingerprint.SetSuspiciousMonitoringContinuation
import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.models.SuspiciousSignalCheckMode

/** Starts suspicious-signal monitoring on the SDK instance. */
class SuspiciousSignalsUseCase {
    /**
     * Nothing runs before the SDK is initialised. With a webhook URL the local signals are also
     * sent there; a null meta-info map sends no custom signals.
     */
    suspend fun check(
        mode: SuspiciousSignalCheckMode,
        intervalMs: Long,
        webHookUrl: String?,
        metaInfo: Map<String, String>?,
        callback: SuspiciousSignalCallback,
    ) {
        BureauAPIInternal.instance?.SetSuspiciousMonitoringContinuation(
            callback, webHookUrl, mode, intervalMs, metaInfo ?: emptyMap()
        )
    }
}
