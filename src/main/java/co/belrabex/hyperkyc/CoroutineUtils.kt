package co.belrabex.hyperkyc

import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import kotlinx.coroutines.launch

/** The web core's result steps that run in the activity's scope. */
object CoroutineUtils {
    /** Builds the result of the page's outcome ([HKWebCoreActivity.doneStatus]) and hands it to the activity's result handler. */
    fun processFullResponse(activity: HKWebCoreActivity) {
        activity.lifecycleScope.launch {
            val status = activity.doneStatus ?: return@launch
            processFullResponseContinuation2(activity, HyperKycResult(status, activity.hyperKycConfig.transactionId, null, null, null))
        }
    }
}
