/*
 * Holds the doc data and the multiple-detection flag, so the end-state screen can later finish the
 * activity with code 104 using the response's error message or a fallback.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.HKMainActivity

internal class StartDocFlowErrorLambda(
    private val activity: HKMainActivity,
    private val docData: HyperKycData.DocData,
    private val multipleDetected: Boolean
) : () -> Unit {
    override fun invoke() {
        val msg = docData.responseBody?.errorMessage()
            ?: if (multipleDetected) "Multiple documents detected, please try again!" else "Doc capture failed!"
        activity.finishWithError("startDocFlow", Throwable(msg), 104, null)
    }
}
