/*
 * Handles each LocalSignals snapshot in turn. It encrypts the snapshot through the owner's submit
 * use case, logs the encrypted payload as an analytics event, then sends it with the session id
 * through the remote data source. Each outcome (send success, send failure or encryption failure)
 * is logged as its own event, with the failure cause attached. A ResultFailure is logged rather
 * than rethrown, so one failed snapshot does not end collection of later ones.
 */
package com.renvelia.devicefingerprint

import com.renvelia.base.Result.ResultFailure
import com.renvelia.base.Result.ResultSuccess
import com.renvelia.devicefingerprint.analytics.EventLogger
import com.renvelia.devicefingerprint.models.EncryptedLocalSignals
import com.renvelia.devicefingerprint.models.LocalSignals
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`
import kotlinx.coroutines.flow.FlowCollector

/**
 * sessionId is fixed for the collector's life, so every snapshot goes out under the session given
 * when collection began.
 */
internal class LocalSignalsCollector(private val localSignalsOwner: BureauAPIInternal, private val sessionId: String) :
    FlowCollector<LocalSignals> {

    private suspend fun handleSignals(signals: LocalSignals) {

        // Encryption must succeed before anything is sent. On failure, only the encryption-failure
        // event is logged and no request is made.
        when (val result = localSignalsOwner.submitUseCase.encryptLocalSignals(signals)) {
            is ResultSuccess -> {
                // The encrypted result is serialized with the owner's Gson and parsed back into a
                // JsonObject so it can be attached as event properties. asJsonObject requires the
                // serialized form to be a JSON object.
                localSignalsOwner.analyticsLogger.logEvent(
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847473120886629134L),
                    JsonParser.parseString(localSignalsOwner.gson.toJson(result.data)).asJsonObject
                )

                // result.data is cast to EncryptedLocalSignals, so an encrypt result of another
                // type would fail here before sending.
                when (val dataSourceResult =
                    localSignalsOwner.remoteDataSource.sendLocalSignals(result.data as EncryptedLocalSignals, sessionId)) {
                    is ResultSuccess -> EventLogger.EventLoggerKt.logEmptyEvent(
                        localSignalsOwner.analyticsLogger, `Deobfuscator$devicefingerprint$Release`.getString(-6847473460189045518L)
                    )
                    is ResultFailure ->
                        localSignalsOwner.analyticsLogger.logEvent(
                            `Deobfuscator$devicefingerprint$Release`.getString(-6847473541793424142L), JsonObject()
                                .apply {
                                    // The send failure's cause is stored as one property of an
                                    // otherwise empty event object.
                                    addProperty(
                                        `Deobfuscator$devicefingerprint$Release`.getString(-6847473619102835470L),
                                        dataSourceResult.cause
                                    )
                                })
                }
            }

            is ResultFailure ->
                localSignalsOwner.analyticsLogger.logEvent(
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847473674937410318L), JsonObject()
                        .apply {
                            // This event has the same shape as the send-failure event but a
                            // different event name, so the two failure points can be told apart in
                            // analytics.
                            addProperty(
                                `Deobfuscator$devicefingerprint$Release`.getString(-6847473790901527310L),
                                result.cause
                            )
                        })
        }
    }

    /**
     * emit suspends until encrypt, log and send all finish, so the flow hands over the next
     * snapshot only after this one is handled.
     */
    override suspend fun emit(value: LocalSignals) {
        handleSignals(value)
    }
}
