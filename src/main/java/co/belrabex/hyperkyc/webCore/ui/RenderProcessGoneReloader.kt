/*
 * Reloads the activity's webview, and does nothing while that webview is null.
 */
package co.belrabex.hyperkyc.webCore.ui

import kotlinx.coroutines.CoroutineScope

internal class RenderProcessGoneReloader(private val activity: HKWebCoreActivity){
    suspend fun reload(scope: CoroutineScope) {
        activity.webView?.reload()
    }
}
