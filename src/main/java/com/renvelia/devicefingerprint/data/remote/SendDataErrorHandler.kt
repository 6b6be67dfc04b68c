package com.renvelia.devicefingerprint.data.remote

import android.util.Log
import com.renvelia.devicefingerprint.models.ErrorCallback
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release` as Deobfuscator
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Handles errors that occur during the data sending process.
 *
 * If an error occurs, an [ErrorCallback] is notified with details about the failure.
 *
 * @property callback An optional [ErrorCallback] to report errors in the sending process.
 */
internal class SendDataErrorHandler(private val callback: ErrorCallback?) {

    /**
     * Handles various exceptions that may occur during data transmission.
     *
     * @param e The [Throwable] representing the error that occurred.
     */
    suspend fun handleError(e: Throwable) {
        // With a null callback, every branch is a no-op except the unexpected-error branch, which
        // still logs.
        when (e) {
            is HttpException -> {
                // The HTTP status code becomes the error code string, for example "404".
                callback?.onErrorDetail("Network Error: ${e.stackTraceToString()}",  e.code().toString(), e)
            }

            is SocketTimeoutException -> {
                callback?.onErrorDetail(
                    "Network Error: message: ${e.stackTraceToString()}",
                    Deobfuscator.getString(-6847475813831123726L),
                    e
                )
            }

            is ConnectException -> {
                callback?.onErrorDetail(
                    "Network Error: No Connection: ${e.stackTraceToString()}",
                    Deobfuscator.getString(-6847475835305960206L),
                    e
                )
            }

            is UnknownHostException -> {
                callback?.onErrorDetail(
                    "Network Error: Invalid Host: message: ${e.stackTraceToString()}",
                    Deobfuscator.getString(-6847475856780796686L),
                    e
                )
            }

            // Catch any unexpected errors
            else -> {
                // Only unknown failure types are written to logcat.
                Log.e(Deobfuscator.getString(-6847475878255633166L), "Unexpected error during data sending ${e.message}")
                // Always wraps in a new Exception with e as its cause, so the callback also
                // receives an Exception for an Error.
                callback?.onErrorDetail(
                    "Network Error: Unexpected Error,: ${e.stackTraceToString()}",
                    Deobfuscator.getString(-6847475968449946382L),
                    Exception(e)
                )
            }
        }
    }
}
