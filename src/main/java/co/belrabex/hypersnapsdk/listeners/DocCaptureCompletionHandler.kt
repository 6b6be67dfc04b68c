package co.belrabex.hypersnapsdk.listeners

import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse

/** Told the end of a document capture: an error, or the response. */
interface DocCaptureCompletionHandler {
    fun onResult(hvError: HVError?, hvResponse: HVResponse?)
}
