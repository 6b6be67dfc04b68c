/*
 * Wraps the webview data's raw payload in a WebViewNativeResponse and passes it straight to the
 * activity's sendResponse, without suspending.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse

internal class SendDataCoroutine(private val activity: HKWebCoreActivity, private val data: HyperKycData.WebviewData) {
    fun invokeSuspend() {
        activity.sendResponse(WebViewNativeResponse(data.rawData))
    }
}
