package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity

/** Hands the full response result to the activity's result handler. */
suspend fun processFullResponseContinuation(activity: HKWebCoreActivity, result: HyperKycResult) {
    // Delegates straight to the activity's result handler; nothing else is done with the result.
    activity.getResultHandler().handleResult(result)
}
