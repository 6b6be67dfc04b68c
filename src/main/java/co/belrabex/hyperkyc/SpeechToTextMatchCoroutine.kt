/*
 * Starts the speech-to-text match request as an async job in the given scope, registers that job
 * through addDeferred, and then suspends until it completes.
 */
package co.belrabex.hyperkyc

import okhttp3.RequestBody

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun VideoStatementViewModel.SpeechToTextMatchCoroutine(scope: CoroutineScope, matchRequest: RequestBody) {
    val deferred = scope.async {
        SpeechToTextDeferredCoroutine(matchRequest)
    }
    addDeferred(deferred, VideoStatementViewModel.ApiCallType.SPEECH_TO_TEXT_MATCH)
    deferred.await()
}
