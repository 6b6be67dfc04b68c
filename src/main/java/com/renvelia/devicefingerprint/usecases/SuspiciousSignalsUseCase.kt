package com.renvelia.devicefingerprint.usecases

import com.renvelia.base.Result
import com.renvelia.devicefingerprint.BureauAPIInternal
import com.renvelia.devicefingerprint.SetSuspiciousMonitoringContinuation
import com.renvelia.devicefingerprint.models.EncryptedLocalSignals
import com.renvelia.devicefingerprint.models.LocalSignals
import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.models.SuspiciousSignalCheckMode

/**
 * Starts suspicious-signal monitoring on the SDK instance, and encrypts the local signals that
 * monitoring sends to the webhook.
 */
class SuspiciousSignalsUseCase internal constructor(
    private val encryptLocalSignalsUseCase: EncryptLocalSignalsUseCase
) {
    /** Nothing runs before the SDK is initialised. A null meta-info map sends no custom signals. */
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

    internal fun invoke(signals: LocalSignals): Result<EncryptedLocalSignals, String> =
        encryptLocalSignalsUseCase.encryptLocalSignals(signals)
}
