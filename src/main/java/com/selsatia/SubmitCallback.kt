/*
 * Settles one submitDeviceIntelligence promise when the SDK reports back, turning either outcome
 * into a JS map with message and eventId. Errors resolve rather than reject, so JS detects failure
 * only from the message text. On success, insights are added as a JSON string produced with the
 * module's Gson instance.
 */
package com.selsatia

import android.util.Log
import com.renvelia.devicefingerprint.models.ErrorResponse
import com.renvelia.devicefingerprint.models.SubmitResponse
import com.renvelia.devicefingerprint.tools.DataCallback
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import io.sentry.android.core.SentryLogcatAdapter

// Submit callback implementation
class SubmitCallback(
    private val promise: Promise,
    private val module: FraudNativeModule
) : DataCallback {
    /**
     * Folds the SDK's message and errorCode into one string; the eventId is still passed, so a
     * failed attempt can be correlated.
     */
    override fun onError(errorMessage: ErrorResponse) {
        val msg = errorMessage.message
        val code = errorMessage.errorCode
        SentryLogcatAdapter.e("FraudNativeModule", "Fingerprint failed to be recorded - Message: $msg, Code: $code")

        val response = Arguments.createMap().apply {
            putString("message", "Fingerprint failed to be recorded - Message: $msg, Code: $code")
            putString("eventId", errorMessage.eventId)
        }
        promise.resolve(response)
    }

    /**
     * The message and eventId are copied from the SDK response unchanged.
     */
    override fun onResult(message: SubmitResponse) {
        Log.d("FraudNativeModule", "Fingerprint recorded successfully")

        val response = Arguments.createMap().apply {
            putString("message", message.message)
            putString("eventId", message.eventId)

            // Caution: Serialize insights to JSON string before passing to JS
            message.insights?.let { insights ->
                try {
                    // A serialization failure and absent insights both store null, so the
                    // "insights" key is always present and JS cannot tell the two cases apart.
                    putString("insights", module.gson.toJson(insights))
                    Log.d("FraudNativeModule", "Insights serialized successfully")
                } catch (e: Throwable) {
                    SentryLogcatAdapter.w("FraudNativeModule", "Failed to serialize insights: ${e.message}")
                    putString("insights", null)
                }
            } ?: putString("insights", null)
        }
        promise.resolve(response)
    }
}
