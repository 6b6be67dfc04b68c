/*
 * Hands the HKWebCoreActivity a WebViewNativeResponse built with error = true and all other
 * arguments at their defaults.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity

internal class ErrorResponseSender(private val activity: HKWebCoreActivity) {
    
    fun send() {
        activity.sendResponse(
            response = WebViewNativeResponse(error = true)
        )
    }
}
