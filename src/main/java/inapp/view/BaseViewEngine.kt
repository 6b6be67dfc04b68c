/*
 * Holds the context, campaign payload and view-creation metadata that the HTML view engines share,
 * and gives them two helpers to call while building a view. setContainerMargin registers a
 * window-insets listener on the decor view of the activity from d_2.a.L(). On tablets, that
 * listener shifts the container's margins away from the side where the system bars are drawn.
 * reportPayloadFailure records a failed campaign, with a reason code, through the storage handler
 * of the given SDK instance.
 */
package inapp.view

import model.CampaignPayload
import model.Margins
import model.ViewCreationMeta
import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.inapp.sync.SdkInstanceRegistry
import com.moengage.inapp.internal.d_2
import app.utils.BitmapUtils
import app.model.SdkInstance

internal abstract class BaseViewEngine(
    val context: Context,
    val campaignPayload: CampaignPayload,
    val viewCreationMeta: ViewCreationMeta,
) {

    private val tag = "InApp_9.2.0_BaseViewEngine"

    fun setContainerMargin(sdkInstance: SdkInstance, containerLayout: RelativeLayout) {
        try {
            sdkInstance.logger.log { "$tag setContainerMargin(): ViewCreationMeta : $viewCreationMeta" }
            // Only tablets get an adjusted margin; on other devices the method returns before any
            // listener is registered.
            if (!BitmapUtils.isTablet(context)) {
                sdkInstance.logger.log { "$tag setContainerMargin(): Setting Margin not required in Portrait Mode" }
                return
            }
            val activity = d_2.a.L() ?: run {
                sdkInstance.logger.log { "$tag setContainerMargin() : Activity is null, returning" }
                return
            }

            // The listener runs on every insets dispatch, so the margins follow changes such as
            // rotation; it replaces any listener already set on this decor view.
            ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { view, insets ->
                val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

                // Keep the container clear of the side on which the system bars are drawn
                val margins = when {
                    // The right inset is tested first, so when both side insets are non-zero the
                    // right-side branch wins.
                    systemInsets.right > 0 -> Margins(0, viewCreationMeta.containerMargin, viewCreationMeta.statusBarHeight, 0)
                    systemInsets.left > 0 -> Margins(viewCreationMeta.containerMargin, 0, viewCreationMeta.statusBarHeight, 0)
                    else -> Margins(0, 0, viewCreationMeta.statusBarHeight, 0)
                }

                (containerLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
                    margins.left, margins.top, margins.right, margins.bottom
                )
                sdkInstance.logger.log { "$tag setContainerMargin(): Updated InApp Container Margin dimensions : $margins" }

                // Hands the insets to the view's default handling so the decor view still applies
                // them despite the custom listener.
                ViewCompat.onApplyWindowInsets(view, insets)
            }
        } catch (exception: Throwable) {
            // Any failure is logged and swallowed, so view building goes on without the tablet
            // margin.
            sdkInstance.logger.log(1, exception) { "$tag setContainerMargin(): " }
        }
    }

    fun reportPayloadFailure(payload: CampaignPayload, reason: String, sdkInstance: SdkInstance) {
        SdkInstanceRegistry.getSdkStorageHandler(sdkInstance).recordFailure(payload, reason)
    }
}
