/*
 * Sends fingerprint payloads and instrumentation events through a REST service built for the base
 * URL that resolveBaseUrl derives from the environment. sendDeviceData does not wait for a result:
 * it launches SendDataCoroutine on the dispatcher wrapper and routes errors to
 * SendDataErrorHandler, which holds the caller's callback. sendLocalSignals and
 * sendInstrumentationData are suspend calls on apiService. The first turns any thrown error into a
 * Result failure, and the second only logs the error. The environment is read at construction to
 * fix the base URL, and again on each instrumentation call to pick the analytics server and
 * credentials.
 */
package com.renvelia.devicefingerprint.data.remote

import android.util.Log
import com.renvelia.base.Environment
import com.renvelia.base.Result
import com.renvelia.base.resolveBaseUrl
import com.renvelia.devicefingerprint.models.ErrorCallback
import com.renvelia.devicefingerprint.FingerprintApiService
import com.renvelia.devicefingerprint.models.AnalyticsEvents
import com.renvelia.devicefingerprint.models.EncryptedDeviceData
import com.renvelia.devicefingerprint.models.EncryptedLocalSignals
import com.renvelia.devicefingerprint.models.EventData
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher
import com.renvelia.network.RestClientFactory
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

internal class RemoteDataSourceImpl(
    private val environment: Environment,
    private val dataUseCase: IOCoroutineDispatcher,
    internal val gson: Gson
) : RemoteDataSource {

    /**
     * Resolved once at construction. The lazy apiService below reads it, and declaration order
     * ensures it is set before that first read.
     */
    private val baseUrl: String = resolveBaseUrl(environment)

    /**
     * The client is built on first access rather than in the constructor, so creating this class
     * does no network setup, and every later call reuses the same service.
     */
    internal val apiService: FingerprintApiService by lazy {
        RestClientFactory.getClient(baseUrl).create(
            FingerprintApiService::class.java)
    }

    /**
     * Builds three fixed header pairs, and only the middle one varies, carrying apiKey exactly as
     * given. mapOf keeps the pairs in this insertion order.
     */
    fun buildHeaders(apiKey: String): Map<String, String> {
        return mapOf(
            `Deobfuscator$devicefingerprint$Release`.getString(-6847476831738372878L) to `Deobfuscator$devicefingerprint$Release`.getString(-6847476887572947726L),
            `Deobfuscator$devicefingerprint$Release`.getString(-6847476960587391758L) to apiKey,
            `Deobfuscator$devicefingerprint$Release`.getString(-6847477080846476046L) to `Deobfuscator$devicefingerprint$Release`.getString(-6847477171040789262L)
        )
    }

    override fun sendDeviceData(
        encryptedDeviceData: EncryptedDeviceData,
        deviceDataCallback: ErrorCallback?,
        apiKey: String
    ) {
        // Returns at once, so any outcome reaches the caller only through deviceDataCallback. The
        // first lambda receives errors thrown by the launched block and wraps the same callback,
        // which may be null.
        dataUseCase.launch({ SendDataErrorHandler(deviceDataCallback).handleError(it) }) {
            // The coroutine receives this instance along with the payload, the key and the
            // callback.
            SendDataCoroutine(
                this@RemoteDataSourceImpl,
                encryptedDeviceData,
                apiKey,
                deviceDataCallback
            ).send()
        }
    }

    override suspend fun sendLocalSignals(
        encryptedLocalSignals: EncryptedLocalSignals,
        aesKey: String
    ): Result<Unit, String> {
        return try {
            apiService.postLocalSignals(encryptedLocalSignals, aesKey)
            // Success carries no data, and whatever postLocalSignals returns is discarded.
            Result.ResultSuccess(Unit)
        } catch (e: Throwable) {
            CrashReporter.report(e)
            // If the exception has no message, a fixed fallback text is used, so the failure
            // string is never null.
            Result.ResultFailure(e.message ?: `Deobfuscator$devicefingerprint$Release`.getString(-6847477759451308814L))
        }
    }

    override suspend fun sendInstrumentationData(eventName: String, event: JsonObject) {
        try {
            // Production gets its own server and token pair, and every other environment shares a
            // single second pair.
            val (bootstrapServer, authToken) = when (environment) {
                Environment.ENV_PRODUCTION -> Pair(
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847477969904706318L),
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847478085868823310L)
                )
                else -> Pair(
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847478519660520206L),
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847478635624637198L)
                )
            }

            // Each call wraps exactly one record, keyed by the event name.
            val body = AnalyticsEvents(
                records = listOf(
                    EventData(
                        key = eventName,
                        value = event
                    )
                )
            )

            // The token is placed after "Basic " unchanged, and no encoding is applied here.
            val headers = mapOf(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847477196810593038L) to `Deobfuscator$devicefingerprint$Release`.getString(-6847477252645167886L),
                `Deobfuscator$devicefingerprint$Release`.getString(-6847477402969023246L) to "Basic $authToken"
            )

            // No separator is inserted, so the server string must already end with one.
            // The server is hidden: the setting renvelia.analyticsServer points the SDK at a reachable one.
            val topicUrl = "${System.getProperty("renvelia.analyticsServer") ?: bootstrapServer}topics/aws.msk.example.androidDeviceEvents"

            apiService.postAnalyticsEvents(body, headers, topicUrl)
        } catch (e: Throwable) {
            // The error is only logged. It is neither passed to CrashReporter nor rethrown, so a
            // failed event is invisible to the caller.
            Log.e(`Deobfuscator$devicefingerprint$Release`.getString(-6847477463098565390L), "Error sending instrumentation data: ${e.message}", e)
        }
    }
}
