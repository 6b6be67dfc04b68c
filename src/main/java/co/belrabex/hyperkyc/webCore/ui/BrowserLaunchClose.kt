/*
 * Asks the activity to close by sending a response with a null URL and the close flag set.
 */
package co.belrabex.hyperkyc.webCore.ui

import kotlinx.coroutines.CoroutineScope
import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse

internal class BrowserLaunchClose(private val activity: HKWebCoreActivity){
    suspend fun close(scope: CoroutineScope) {
        activity.sendResponse(WebViewNativeResponse(url = null, close = true))
        return
    }
}
