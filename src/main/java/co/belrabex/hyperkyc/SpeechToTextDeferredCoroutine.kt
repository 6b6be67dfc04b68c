package co.belrabex.hyperkyc

import kh.E_2

/**
 * Sends the match request to the configured speech-to-text URL, tagged with its call type.
 */
suspend fun VideoStatementViewModel.SpeechToTextDeferredCoroutine(matchRequest: E_2)
= requestApi(config.speechToTextMatchUrl,matchRequest, VideoStatementViewModel.ApiCallType.SPEECH_TO_TEXT_MATCH)
