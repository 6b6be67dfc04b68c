/*
 * Builds the web SDK's init script off the web view, runs it in the activity's web view, and then
 * marks the SDK initialized. When the script returns, it also hands the config's app, transaction
 * and workflow ids plus the journey id to AnalyticsLogger as common properties.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitWebSdkCallback(private val activity: HKWebCoreActivity) {

    suspend fun initWebSdk(){
        // The script is built on the IO dispatcher, and execution resumes on the caller's context
        // before the web view is touched.
        val resultScript = withContext(Dispatchers.IO) {
            activity.viewModel().buildInitScript()
        }
        // When webView is null, no script runs and the SDK is never marked initialized.
        activity.webView?.evaluateJavascript(resultScript) {
            reportSessionParams(activity, it)
        }
    }

    companion object {
        @JvmStatic
        fun reportSessionParams(activity: HKWebCoreActivity, it: String?) {
            activity.setWebSdkInitialized(true)
            val resultHandler = activity.viewModel()
            resultHandler.apply {
                val properties = mapOf(
                    "appId" to kycConfig.appId,
                    "transactionId" to kycConfig.transactionId,
                    "workflowId" to kycConfig.workflowId,
                    "journeyId" to journeyId,
                )
                AnalyticsLogger.setCommonProperties(properties)
            }
        }
    }

}
