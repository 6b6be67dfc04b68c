/*
 * Sends the request body to config.speechToTextMatchUrl through sendRequest, tagged as a
 * speech-to-text match call.
 */
package co.belrabex.hyperkyc

import okhttp3.RequestBody

suspend fun VideoStatementViewModel.SpeechToTextDeferredCoroutine(matchRequest: RequestBody)
= sendRequest(config.speechToTextMatchUrl,matchRequest, VideoStatementViewModel.ApiCallType.SPEECH_TO_TEXT_MATCH)
