package co.belrabex.hyperkyc.ui.models

import co.belrabex.hyperkyc.data.models.result.HyperKycData

/** Asks the activity to end the workflow with this result. */
data class FinishWithResultEvent(
    val status: String,
    val data: HyperKycData? = null,
    val errorCode: Int? = null,
    val errorMessage: String? = null,
    val performReviewFinish: Boolean = false,
    val performStatePush: Boolean = false
)
