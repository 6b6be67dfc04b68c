/*
 * Sends the given URL, which may be null, back through the activity as a WebViewNativeResponse.
 */
package co.belrabex.hyperkyc.webCore.ui

import kotlinx.coroutines.CoroutineScope
import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse

internal class BrowserLaunchResponse(private val activity: HKWebCoreActivity, private val url: String?) {
    suspend fun send(scope: CoroutineScope){
        activity.sendResponse(WebViewNativeResponse(url = url))
        return
    }
}
