package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.VideoStatementViewModel.ApiCallType
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import okhttp3.RequestBody

/** Sends the statement's selfie for the liveness check; its pending result is kept for the statement's checks. */
suspend fun uploadLivenessImage(viewModel: VideoStatementViewModel, body: RequestBody) =
    upload(viewModel, viewModel.config.livenessUrl, body, ApiCallType.LIVENESS)

/** Sends the selfie and the reference image for the face match; its pending result is kept like the liveness one. */
suspend fun uploadFaceMatch(viewModel: VideoStatementViewModel, body: RequestBody) =
    upload(viewModel, viewModel.config.faceMatchUrl, body, ApiCallType.FACE_MATCH)

private suspend fun upload(viewModel: VideoStatementViewModel, url: String?, body: RequestBody, type: ApiCallType) =
    coroutineScope {
        val deferred = async { viewModel.sendRequest(url, body, type) }
        viewModel.addDeferred(deferred, type)
        deferred.await()
    }
