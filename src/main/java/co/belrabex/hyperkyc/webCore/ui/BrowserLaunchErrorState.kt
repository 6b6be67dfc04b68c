package co.belrabex.hyperkyc.webCore.ui

import kotlinx.coroutines.CoroutineScope
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVError

internal class BrowserLaunchErrorState(private val activity: HKWebCoreActivity, private val key : String){
    suspend fun run(scope: CoroutineScope) {
            // Records an error rather than webview data under key, saved to file only once the
            // activity is destroyed.
            activity.getStateComponent().stateHandler.storeState(
                HKStateData(hvError = HVError(3, null)),
                key, activity.isDestroyed
            )
    }
}
