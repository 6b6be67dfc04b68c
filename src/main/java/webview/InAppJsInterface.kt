/*
 * Lets the campaign page's script close the in-app. The call comes in off the UI thread and is
 * passed to it as a DISMISS action for this payload.
 */
package webview

import android.app.Activity
import android.view.View
import android.webkit.JavascriptInterface
import actions.HKBaseActivity
import app.inapp.sync.CoreInstanceManager
import app.model.SdkInstance
import enums.InAppAction
import model.HtmlCampaignPayload

/** What the campaign's page may ask for ("moengageInternal" in its JavaScript). */
class InAppJsInterface(
    private val activity: Activity,
    private val payload: HtmlCampaignPayload,
    private val view: View?,
    private val sdkInstance: SdkInstance
) {
    @JavascriptInterface
    fun dismissMessage() {
        // Without a view there is nothing to dismiss, so the call is dropped.
        val inAppView = view ?: return
        activity.runOnUiThread {
            CoreInstanceManager(activity, sdkInstance).handleAction(inAppView, HKBaseActivity(InAppAction.DISMISS), payload)
        }
    }
}
