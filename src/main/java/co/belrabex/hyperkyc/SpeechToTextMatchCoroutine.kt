package co.belrabex.hyperkyc

import kh.E_2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun VideoStatementViewModel.SpeechToTextMatchCoroutine(scope: CoroutineScope, matchRequest: E_2) {
    val deferred = scope.async {
        SpeechToTextDeferredCoroutine(matchRequest)
    }
    // Tracked before await, so the pending call is visible while it runs.
    trackCall(deferred, VideoStatementViewModel.ApiCallType.SPEECH_TO_TEXT_MATCH)
    deferred.await()
}
