package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.objects.HVError

/** A HyperSnap module's failure: its error and the response it came with. */
class HVErrorException(val hvError: HVError?, val hvResponse: co.belrabex.hypersnapsdk.objects.HVResponse?) : Exception(hvError?.errorMessage) {
    val error: HVError? get() = hvError
    val sdkError: HVError? get() = hvError
}
