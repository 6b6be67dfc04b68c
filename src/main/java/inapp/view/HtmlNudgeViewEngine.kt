/*
 * Builds the container for an HTML nudge. It sizes the container from the nudge style against the
 * device dimensions and attaches the web view. It then sets the margins and the gravity for the
 * nudge position on the same FrameLayout params. transformMarginForInAppPosition turns the style
 * margin into pixel values through SizeUtils.margin. For top nudges, it adds the status bar height
 * to the top margin. It adds the container margin on the left for tablets, or at the bottom for
 * phones on bottom positions. Positions other than TOP and the three BOTTOM ones throw;
 * setContainerMargin catches this and leaves the margins untouched.
 */
package inapp.view

import sizing.SizeUtils
import exceptions.InAppPositionException
import model.InAppMargin
import model.Margins
import model.NudgeCampaignPayload
import model.ViewCreationMeta
import style.ActivityViewModelStoreLookup
import assets.AssetsManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import enums.InAppPosition
import com.moengage.inapp.internal.d_2
import app.utils.BitmapUtils
import sdk.DebugFlags
import app.model.SdkInstance

internal class HtmlNudgeViewEngine(
    context: Context,
    sdkInstance: SdkInstance,
    private val nudgePayload: NudgeCampaignPayload,
    viewCreationMeta: ViewCreationMeta
) : HtmlViewEngine(context, sdkInstance, nudgePayload, viewCreationMeta) {

    private val logTag = "InApp_9.2.0_HtmlNudgeViewEngine"

    /**
     * Each side is resolved by SizeUtils.dimension against the matching device dimension, width to
     * width and height to height.
     */
    private fun createContainerSize(style: ActivityViewModelStoreLookup, viewCreationMeta: ViewCreationMeta): DebugFlags {
        return DebugFlags(SizeUtils.dimension(style.width, viewCreationMeta.deviceDimensions.width),
            SizeUtils.dimension(style.height, viewCreationMeta.deviceDimensions.height))
    }

    private fun setContainerMargin(sdkInstance: SdkInstance, layoutParams: FrameLayout.LayoutParams) {
        try {
            sdkInstance.logger.log { "$logTag setContainerMargin(): ViewCreationMeta : $viewCreationMeta" }
            // Throws InAppPositionException for unsupported positions; the catch below then leaves
            // the params with their default margins.
            val margin = transformMarginForInAppPosition(nudgePayload.style.margin, nudgePayload.position)
            sdkInstance.logger.log { "$logTag setContainerMargin(): Transformed Margin Spacing : $margin" }
            layoutParams.setMargins(margin.left, margin.top, margin.right, margin.bottom)
        } catch (exception: Throwable) {
            sdkInstance.logger.log(1, exception) { "$logTag setContainerMargin(): " }
        }
    }

    fun transformMarginForInAppPosition(margin: InAppMargin, position: InAppPosition): Margins {
        val contentMargin = SizeUtils.margin(viewCreationMeta.deviceDimensions, margin)
        sdkInstance.logger.log { "$logTag transformMarginForInAppPosition() : Position: $position, Margin: $margin" }
        sdkInstance.logger.log { "$logTag transformMarginForInAppPosition() : widgetBuilderMeta.viewCreationMeta: $viewCreationMeta" }
        // Exactly one of left and bottom is containerMargin and the other is 0. For example, with
        // containerMargin 24 on a phone, left is 0 and bottom is 24; on a tablet, left is 24 and
        // bottom is 0.
        val left = if (BitmapUtils.isTablet(context)) viewCreationMeta.containerMargin else 0
        val bottom = if (!BitmapUtils.isTablet(context)) viewCreationMeta.containerMargin else 0
        return when (position) {
            // Only the top margin gets the status bar height, e.g. content top 10 plus status bar
            // 60 gives 70; on phones a TOP nudge gets no container margin at all.
            InAppPosition.TOP -> Margins(contentMargin.left + left, contentMargin.right,
                contentMargin.top + viewCreationMeta.statusBarHeight, contentMargin.bottom)
            // Bottom positions ignore the status bar and only add the phone container margin to
            // the bottom.
            InAppPosition.BOTTOM, InAppPosition.BOTTOM_LEFT, InAppPosition.BOTTOM_RIGHT -> Margins(contentMargin.left + left,
                contentMargin.right, contentMargin.top, contentMargin.bottom + bottom)
            else -> throw InAppPositionException("Unsupported InApp position: $position")
        }
    }

    override fun buildInAppView(): View {
        sdkInstance.logger.log { "$logTag createPrimaryContainer(): $viewCreationMeta" }
        val layout = RelativeLayout(d_2.a.M())
        layout.id = nudgePayload.id
        val containerSize = createContainerSize(nudgePayload.style, viewCreationMeta)
        sdkInstance.logger.log { "$logTag createPrimaryContainer(): Height: ${containerSize.height} - Width: ${containerSize.width}" }
        // Gravity set on FrameLayout.LayoutParams takes effect only when the container's parent is
        // a FrameLayout.
        val layoutParams = FrameLayout.LayoutParams(containerSize.width, containerSize.height)
        layout.layoutParams = layoutParams
        showInContainer(layout, AssetsManager(context, sdkInstance).getAssetsPath(payload.campaignId))
        // Margins and gravity are set after the params are assigned; this works because the layout
        // holds this same params object and reads it at layout time.
        setContainerMargin(sdkInstance, layoutParams)
        layoutParams.gravity = GravityUtils.getGravity(sdkInstance, nudgePayload.position)
        layout.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        return layout
    }
}
