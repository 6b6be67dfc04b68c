/*
 * Builds the full-screen HTML in-app container and gives it back-press handling. The container is
 * a relative layout as wide as the device and full height, with a top margin of the status bar
 * height; it also gets the base class's tablet insets margin. The web view is added through
 * showInContainer. The layout is made focusable and requests focus, so its key listener can turn a
 * back press into a DISMISS action. That action goes through CoreInstanceManager with the view
 * stored by createView.
 */
package inapp.view

import model.HtmlCampaignPayload
import model.ViewCreationMeta
import actions.HKBaseActivity
import assets.AssetsManager
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.inapp.sync.CoreInstanceManager
import enums.InAppAction
import com.moengage.inapp.internal.d_2
import app.model.SdkInstance

internal class HtmlInAppViewEngine(
    context: Context,
    sdkInstance: SdkInstance,
    payload: HtmlCampaignPayload,
    viewCreationMeta: ViewCreationMeta
) : HtmlViewEngine(context, sdkInstance, payload, viewCreationMeta) {

    private val logTag = "InApp_9.2.0_HtmlInAppViewEngine"

    private fun dismissInApp() {
        // If createView has not stored a view yet (for example, asset download failed), nothing is
        // dismissed, although the key listener still consumes the back press.
        val view = view ?: return
        CoreInstanceManager(d_2.a.M(), sdkInstance)
            .handleAction(view, HKBaseActivity(InAppAction.DISMISS), payload)
    }

    private fun attachBackPressListener(inAppView: View) {
        sdkInstance.logger.log { "$logTag handleBackPress() : " }
        // A view only receives onKey callbacks while it holds focus, so these flags and
        // requestFocus are needed for back-press handling to work at all.
        inAppView.isClickable = true
        inAppView.isFocusable = true
        inAppView.isFocusableInTouchMode = true
        inAppView.requestFocus()
        // Only logs focus changes, which helps trace why back presses may stop arriving.
        inAppView.setOnFocusChangeListener { view, hasFocus ->
            sdkInstance.logger.log {
                "$logTag handleBackPress(): onFocusChanged() : id: ${view.id} " +
                    "hasFocus:$hasFocus focusId: ${view.findFocus()?.id}"
            }
        }
        inAppView.setOnKeyListener { _, keyCode, event ->
            try {
                sdkInstance.logger.log { "$logTag handleBackPress() : onKey() : $keyCode ${event.action}" }
                // Only the ACTION_DOWN of the back key dismisses; the matching ACTION_UP falls
                // through to false, so one press triggers a single dismiss.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    sdkInstance.logger.log { "$logTag handleBackPress() : on back button pressed" }
                    this@HtmlInAppViewEngine.dismissInApp()
                    return@setOnKeyListener true
                }
            } catch (exception: Throwable) {
                // If dismissing throws, the error is logged and the listener returns false,
                // leaving the key to default handling.
                sdkInstance.logger.log(1, exception) { "$logTag handleBackPress(): onKey() : " }
            }
            false
        }
    }

    override fun buildInAppView(): View {
        val layout = RelativeLayout(d_2.a.M())
        layout.id = 20001
        val layoutParams: ViewGroup.MarginLayoutParams =
            RelativeLayout.LayoutParams(deviceDimensions.width, RelativeLayout.LayoutParams.MATCH_PARENT)
        // Keeps the content below the status bar; on tablets the insets listener may later replace
        // all four margins.
        layoutParams.setMargins(0, statusBarHeight, 0, 0)
        layout.layoutParams = layoutParams
        setContainerMargin(sdkInstance, layout)
        // showInContainer posts web view creation to the UI thread, so the web view may be
        // attached after this method has returned.
        showInContainer(layout, AssetsManager(context, sdkInstance).getAssetsPath(payload.campaignId))
        attachBackPressListener(layout)
        // The layout takes focus only if none of its descendants want it, so focusable content in
        // the web view can take focus first.
        layout.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        return layout
    }
}
