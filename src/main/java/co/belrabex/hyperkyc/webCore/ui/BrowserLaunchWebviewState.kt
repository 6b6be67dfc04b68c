package co.belrabex.hyperkyc.webCore.ui

import kotlinx.coroutines.CoroutineScope
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData

internal class BrowserLaunchWebviewState(private val activity: HKWebCoreActivity, private val url: String?, private val key: String){
    suspend fun run(scope: CoroutineScope) {
        // Stores the onboarding URL under key, and url may be null. It is saved to file only
        // once the activity is destroyed.
        activity.getStateComponent().stateHandler.storeState(
            HKStateData(webviewData = HyperKycData.WebviewData(onboardingUrl = url)),
            key, activity.isDestroyed)
    }
}
