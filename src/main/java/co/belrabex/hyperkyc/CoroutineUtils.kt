package co.belrabex.hyperkyc

import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import kotlinx.coroutines.launch

/** The web core's result steps that run in the activity's scope. */
object CoroutineUtils {
    /**
     * Builds the result of the page's full response ([HKWebCoreActivity.doneResponse]): its status, each
     * module's data (by module id, as JSON), error code and message; hands it to the activity's result handler.
     */
    fun processFullResponse(activity: HKWebCoreActivity) {
        activity.lifecycleScope.launch {
            val response = activity.doneResponse ?: return@launch
            val data = response.optJSONObject("data")
            val extras = data?.keys()?.asSequence()?.associateWith { data.get(it).toString() }
            val errorCode = if (response.has("errorCode")) response.getInt("errorCode") else null
            val result = HyperKycResult(response.getString("status"), activity.hyperKycConfig.transactionId, extras,
                errorCode, response.optString("errorMessage").ifEmpty { null })
            processFullResponseContinuation(activity, result)
        }
    }
}
