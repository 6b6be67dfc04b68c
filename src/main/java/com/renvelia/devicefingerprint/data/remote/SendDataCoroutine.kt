/*
 * Posts one encrypted device-data payload and routes the outcome to an optional ErrorCallback. On
 * a 2xx response the body is parsed into Payload and its payload goes to callback.onError. An
 * absent body goes to reportNull. On other codes the error body is parsed as JSON twice to reach a
 * nested message, with decoded default strings at each step. Any parsing failure is sent to
 * CrashReporter and replaced by stack-trace text. Exceptions thrown by postDeviceData itself are
 * not caught here.
 */
package com.renvelia.devicefingerprint.data.remote

import android.util.Log
import com.renvelia.devicefingerprint.models.EncryptedDeviceData
import com.renvelia.devicefingerprint.models.ErrorCallback
import com.renvelia.devicefingerprint.models.Payload
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.tools.JsonMapConverter
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release` as Deobfuscator

/**
 * This class is responsible for sending device data to server
 */
internal class SendDataCoroutine(
    private val dataSource: RemoteDataSourceImpl,
    private val encryptedData: EncryptedDeviceData,
    private val payloadKey: String,
    private val callback: ErrorCallback?
) {

    /**
     * Sends the encrypted device data and reports the outcome to [callback].
     */
    suspend fun send() {
        // Headers are rebuilt from payloadKey on every send.
        val response = dataSource.apiService.postDeviceData(encryptedData, dataSource.buildHeaders(payloadKey))

        if (response.isSuccessful) { // Check for 2xx success
            response.body()?.let {
                val responseMap = dataSource.gson.fromJson(it.string(), Payload::class.java)
                // Success is delivered through onError. If the body text is empty, Gson returns
                // null, and onError receives null.
                callback?.onError(responseMap?.getPayload())
            } ?: callback?.let { ErrorCallback.ErrorCallbacks.reportNull(it) }
        } else {
            // Parse and report error
            val errorMessage = try {
                (response.errorBody()?.string() ?: Deobfuscator.getString(-6847476196083213070L)).let { errorText ->
                    JsonMapConverter.parseJson(errorText).get(Deobfuscator.getString(-6847476200378180366L))?.toString()
                        ?: Deobfuscator.getString(-6847476226147984142L)
                }.let {
                    // The value taken at the first level is itself parsed as JSON, so a field
                    // holding a JSON-encoded object gives that object's inner field as the
                    // message.
                    JsonMapConverter.parseJson(it).get(Deobfuscator.getString(-6847476230442951438L))?.toString()
                        ?: Deobfuscator.getString(-6847476281982558990L)
                }
            } catch (e: Throwable) {
                // Catching Throwable turns any parsing failure into a message instead of letting
                // it escape send.
                CrashReporter.report(e)
                Log.e(Deobfuscator.getString(-6847476286277526286L), "Error parsing server response: ${e.message}")
                "Failed parsing server response: ${e.stackTraceToString()}"
            }
            // With a null callback the error is dropped without any report.
            callback?.let { ErrorCallback.ErrorCallbacks.report(it, "Error: $errorMessage", response.code().toString()) }
        }
    }
}
