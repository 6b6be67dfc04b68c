/*
 * Builds custom RemoteViews for image-banner push notifications from a Template and installs them
 * on the notification builder held by MetaData. Three public entry points cover the collapsed
 * banner, the expanded image-only banner and the expanded image with header and message text. Each
 * one picks a decorated or legacy layout, applies the layout style, binds header and close
 * controls, binds widgets from the first card, attaches the root click action and only then sets
 * the custom view. Any missing piece, failed image bind or thrown error returns false without a
 * custom view being set.
 */
package richpush.template

import resources.ColorRes
import resources.LayoutRes
import resources.ViewIds
import helpers.CardValidator
import helpers.RichPushUtils
import models.Card
import models.CollapsedTemplate
import models.ExpandedTemplate
import models.HeaderStyle
import models.ImageWidget
import models.Template
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RemoteViews
import com.moengage.pushbase.internal.n2_2
import app.utils.BitmapUtils
import notification.MetaData
import app.model.SdkInstance

/**
 * context supplies the package name for every RemoteViews and the app name for the header;
 * sdkInstance supplies the logger, the remote push config and the small icon.
 */
internal class ImageBannerBuilder(
    private val context: Context,
    private val template: Template,
    private val metaData: MetaData,
    private val sdkInstance: SdkInstance
) {

    private val logTag = "RichPush_6.2.0_ImageBannerBuilder"

    /**
     * Decorated mode uses the decorated collapsed layouts, otherwise the legacy ones; in both
     * cases the helper receives a standard and a large resource together with sdkInstance and
     * returns the layout id to inflate.
     */
    private fun buildCollapsedRemoteViews(): RemoteViews {
        return if (RichPushUtils.useDecoratedLayout()) {
            RemoteViews(
                context.packageName,
                RichPushUtils.getDecoratedLayout(
                    LayoutRes.imageBannerCollapsed,
                    LayoutRes.imageBannerCollapsedLarge,
                    sdkInstance
                )
            )
        } else {
            RemoteViews(
                context.packageName,
                RichPushUtils.getLegacyLayout(LayoutRes.imageBannerCollapsedLegacy, LayoutRes.imageBannerCollapsedLegacyLarge, sdkInstance)
            )
        }
    }

    /**
     * isPersistent only matters in decorated mode, where it selects the persistent layout; the
     * legacy path passes standard and large variants instead and ignores the flag.
     */
    private fun buildExpandedImageRemoteViews(isPersistent: Boolean): RemoteViews {
        return if (RichPushUtils.useDecoratedLayout()) {
            if (isPersistent) {
                RemoteViews(context.packageName, LayoutRes.imageBannerExpandedPersistent)
            } else {
                RemoteViews(context.packageName, LayoutRes.imageBannerExpanded)
            }
        } else {
            RemoteViews(context.packageName, RichPushUtils.getLegacyLayout(LayoutRes.imageBannerExpandedLegacy, LayoutRes.imageBannerExpandedLegacyLarge, sdkInstance))
        }
    }

    /**
     * Same selection as the image-only expanded view, but with the image-plus-text layouts.
     */
    private fun buildExpandedImageTextRemoteViews(isPersistent: Boolean): RemoteViews {
        return if (RichPushUtils.useDecoratedLayout()) {
            if (isPersistent) {
                RemoteViews(context.packageName, LayoutRes.imageBannerTextPersistent)
            } else {
                RemoteViews(context.packageName, LayoutRes.imageBannerText)
            }
        } else {
            RemoteViews(context.packageName, RichPushUtils.getLegacyLayout(LayoutRes.imageBannerTextLegacy, LayoutRes.imageBannerTextLegacyLarge, sdkInstance))
        }
    }

    /**
     * Height handed to addImageWidget as imageHeight: collapsed gives 100 when
     * isBigLayoutSupported is true for the remote push config and 64 otherwise; expanded gives 286
     * or 256 by the same test.
     */
    private fun getBannerHeight(isCollapsedState: Boolean): Int {
        return if (isCollapsedState) {
            if (RichPushUtils.isBigLayoutSupported(sdkInstance.remoteConfig.pushConfig)) 100 else 64
        } else {
            if (RichPushUtils.isBigLayoutSupported(sdkInstance.remoteConfig.pushConfig)) 286 else 256
        }
    }

    /**
     * Returns at once when the header is disabled; otherwise fills the small icon, its tint, the
     * time, the app name and the header style. The separator uses the dark grey resource only when
     * assetColor() is exactly darkGrey.
     */
    private fun addHeader(remoteViews: RemoteViews, isHeaderEnabled: Boolean, headerStyle: HeaderStyle?) {
        if (!isHeaderEnabled) {
            return
        }
        remoteViews.setViewVisibility(ViewIds.headerLayout, View.VISIBLE)
        remoteViews.setImageViewResource(ViewIds.smallIcon, sdkInstance.initConfig.push.meta.smallIcon)
        val templateHelper = TemplateHelper(sdkInstance)
        templateHelper.setSmallIconColor(context, remoteViews)
        remoteViews.setTextViewText(ViewIds.time, RichPushUtils.getTime())
        remoteViews.setTextViewText(ViewIds.appName, RichPushUtils.getAppName(context))
        templateHelper.applyHeaderStyle(remoteViews, headerStyle)
        remoteViews.setImageViewResource(
            ViewIds.separator,
            if (template.assetColor() == "darkGrey") ColorRes.darkGreySeparator else ColorRes.defaultSeparator
        )
    }

    /**
     * Used only on the legacy path. The close button, with its optional accessibility text, and
     * the close action are added only when n2_2.m0 returns true for the payload; addHeader then
     * decides by isHeaderEnabled.
     */
    private fun bindCommonViews(
        templateHelper: TemplateHelper,
        remoteViews: RemoteViews,
        isHeaderEnabled: Boolean
    ) {
        if (n2_2.m0(metaData.payload(), sdkInstance)) {
            templateHelper.addCloseButton(
                template.assetColor(),
                remoteViews,
                ViewIds.closeButton,
                metaData.payload().settings().closeButtonAccessibility()?.text()
            )
            templateHelper.addCloseAction(remoteViews, context, metaData)
        }
        addHeader(remoteViews, isHeaderEnabled, template.headerStyle())
    }

    /**
     * Returns true only after the collapsed view is set as the custom content view; every early
     * exit returns false without setting it.
     */
    fun buildCollapsedImageBanner(): Boolean {
        try {
            sdkInstance.logger.log {
                "$logTag buildCollapsedImageBanner() : Will try to build image banner template"
            }
            val collapsedTemplate = template.collapsedTemplate()
            return if (collapsedTemplate == null || collapsedTemplate !is CollapsedTemplate) {
                false
            } else {
                sdkInstance.logger.log {
                    "$logTag buildCollapsedImageBanner() : Collapsed template: $collapsedTemplate"
                }
                val remoteViews = buildCollapsedRemoteViews()
                // Only the first card is rendered, so an empty card list leaves nothing to show.
                if (collapsedTemplate.cards().isEmpty()) {
                    return false
                }
                val templateHelper = TemplateHelper(sdkInstance)
                templateHelper.applyLayoutStyle(collapsedTemplate.layoutStyle(), remoteViews, ViewIds.collapsedRootView)
                // Decorated mode only clears the subtext and binds no header or close button here;
                // the legacy layout gets both through bindCommonViews.
                if (RichPushUtils.useDecoratedLayout()) {
                    metaData.notificationBuilder().setSubText("")
                } else {
                    bindCommonViews(templateHelper, remoteViews, collapsedTemplate.isHeaderEnabled())
                }
                // Only the first widget of the first card counts; further cards and widgets are
                // ignored.
                val card = collapsedTemplate.cards()[0]
                if (card.widgets().isEmpty()) {
                    return false
                }
                val widget = card.widgets()[0]
                // The first widget must have type image; it is bound with the collapsed height
                // (100 or 64), and only when that bind succeeds are the root click action and
                // content view set.
                if ("image" != widget.type()) {
                    false
                } else if (templateHelper.addImageWidget(
                        context,
                        metaData,
                        template,
                        remoteViews,
                        widget as ImageWidget,
                        card,
                        imageHeight = getBannerHeight(true)
                    )
                ) {
                    templateHelper.addRootClickAction(context, remoteViews, ViewIds.collapsedRootView, template, metaData)
                    metaData.notificationBuilder().setCustomContentView(remoteViews)
                    true
                } else {
                    false
                }
            }
        } catch (e: Throwable) {
            // Any Throwable is logged at level 1 and turned into false; steps already done, such
            // as clearing the subtext, are not undone.
            sdkInstance.logger.log(1, e) {
                "$logTag buildCollapsedImageBanner() : "
            }
            return false
        }
    }

    /**
     * Expanded counterpart of buildCollapsedImageBanner for a single image; on success the view
     * becomes the big content view.
     */
    fun buildExpandedImageBanner(): Boolean {
        try {
            sdkInstance.logger.log {
                "$logTag buildExpandedImageBanner() : Will try to build image banner."
            }
            val expandedTemplate = template.expandedTemplate()
            if (expandedTemplate == null || expandedTemplate !is ExpandedTemplate) {
                return false
            }
            sdkInstance.logger.log {
                "$logTag buildExpandedImageBanner() : Template: $expandedTemplate"
            }
            if (expandedTemplate.cards().isEmpty()) {
                return false
            }
            // The n2_2.m0 result picks the persistent layout here and, in decorated mode, also
            // gates the dismiss CTA and close action below.
            val remoteView = buildExpandedImageRemoteViews(
                n2_2.m0(metaData.payload(), sdkInstance)
            )
            val helper = TemplateHelper(sdkInstance)
            helper.applyLayoutStyle(expandedTemplate.layoutStyle(), remoteView, ViewIds.expandedRootView)
            // Decorated mode draws no header of its own; it clears the subtext and adds the
            // dismiss CTA and close action only when n2_2.m0 is true.
            if (RichPushUtils.useDecoratedLayout()) {
                metaData.notificationBuilder().setSubText("")
                if (n2_2.m0(metaData.payload(), sdkInstance)) {
                    helper.addDismissCta(remoteView, template.dismissCta())
                    helper.addCloseAction(remoteView, context, metaData)
                }
            } else {
                bindCommonViews(helper, remoteView, expandedTemplate.isHeaderEnabled())
            }
            val card = expandedTemplate.cards()[0]
            if (card.widgets().isEmpty()) {
                return false
            }
            val widget = card.widgets()[0]
            if ("image" != widget.type()) {
                return false
            }
            // Uses the expanded height (286 or 256); a failed image bind returns before any click
            // action or view is attached.
            if (!helper.addImageWidget(
                    context, metaData,
                    template, remoteView,
                    widget as ImageWidget,
                    card,
                    imageHeight = getBannerHeight(false)
                )
            ) {
                return false
            }
            helper.addRootClickAction(
                context,
                remoteView,
                ViewIds.expandedRootView, template, metaData
            )
            metaData.notificationBuilder().setCustomBigContentView(remoteView)
            return true
        } catch (e: Throwable) {
            // Same handling as the collapsed case: log at level 1, return false.
            sdkInstance.logger.log(1, e) {
                "$logTag buildExpandedImageBanner() : "
            }
            return false
        }
    }

    /**
     * Binds an image widget without a height; only buildExpandedImageBannerText calls it. It asks
     * BitmapUtils for a bitmap from the widget content and returns false when none comes back,
     * before touching any view.
     */
    private fun bindImageWidget(
        context: Context,
        metaData: MetaData,
        template: Template,
        templateHelper: TemplateHelper,
        remoteView: RemoteViews,
        widget: ImageWidget,
        card: Card
    ): Boolean {
        val imageId: Int
        val bitmap = BitmapUtils.downloadImageBitmap(widget.content())
        if (bitmap == null){
            return false
        }

        // Decorated mode with CENTER_CROP uses centerCropImage with rounded corners, any other
        // scale type uses fitCenterImage, and legacy mode always uses legacyImage.
        if(RichPushUtils.useDecoratedLayout()){
            if (widget.scaleType() == ImageView.ScaleType.CENTER_CROP){
                templateHelper.setCornerRadius(remoteView, ViewIds.centerCropImage)
                imageId = ViewIds.centerCropImage
            }else {
                imageId = ViewIds.fitCenterImage
            }
        }else {
            imageId = ViewIds.legacyImage
        }
        // The chosen view gets the bitmap, becomes visible, receives the widget click action and
        // takes the accessibility text, which may be null, as content description.
        remoteView.setImageViewBitmap(imageId, bitmap)
        remoteView.setViewVisibility(imageId, View.VISIBLE)
        templateHelper.addWidgetClickAction(context, metaData, template, remoteView, widget, card, imageId)
        remoteView.setContentDescription(imageId, widget.accessibility()?.text())
        return true
    }

    /**
     * Builds the expanded image-with-text banner; returns true only after the big content view is
     * set.
     */
    fun buildExpandedImageBannerText(): Boolean {
        try {
            sdkInstance.logger.log {
                "$logTag buildExpandedImageBannerText() : Will try to build image banner text."
            }
            val payload = template.expandedTemplate()

            return if (payload == null || payload !is ExpandedTemplate) {
                false
            } else {
                sdkInstance.logger.log {
                    "$logTag buildExpandedImageBannerText() : Template payload: $payload"
                }
                if (payload.cards().isEmpty()) {
                    return false
                }
                // Only the first card is used, and it must pass isValidImageBannerTextCard before
                // any layout is inflated.
                val card = payload.cards()[0]
                if (!CardValidator(sdkInstance.logger).isValidImageBannerTextCard(
                        card
                    )
                ) {
                    false
                } else {
                    // The same n2_2.m0 result decides the persistent layout and, in decorated
                    // mode, the dismiss CTA and close action.
                    val remoteView = buildExpandedImageTextRemoteViews(
                        n2_2.m0(
                            metaData.payload(),
                            sdkInstance
                        )
                    )
                    val helper = TemplateHelper(sdkInstance)
                    helper.applyLayoutStyle(payload.layoutStyle(), remoteView, ViewIds.expandedRootView)
                    if (RichPushUtils.useDecoratedLayout()) {
                        metaData.notificationBuilder().setSubText("")

                        if (n2_2.m0(metaData.payload(), sdkInstance)) {
                            helper.addDismissCta(remoteView, template.dismissCta())
                            helper.addCloseAction(remoteView, context, metaData)
                        }
                    } else {
                        bindCommonViews(helper, remoteView, payload.isHeaderEnabled())
                    }
                    // Widgets are matched by id and type together: id 0 image, id 1 text for the
                    // header, id 2 text for the message. Any other pair, such as id 1 with type
                    // image, is logged at level 2 and skipped. A failed image bind ends the whole
                    // build with false.
                    for (widget in card.widgets()) {
                        if (widget.id() == 0 &&
                            "image" == widget.type()
                        ) {
                            if (!bindImageWidget(
                                    context, metaData,
                                    template, helper,
                                    remoteView,
                                    widget as ImageWidget,
                                    card
                                )
                            ) {
                                return false
                            }
                        } else if (widget.id() == 1 &&
                            "text" == widget.type()
                        ) {
                            // Blank text is skipped, leaving the header view as the layout defines
                            // it.
                            if (!widget.content().isBlank()) {
                                remoteView.setTextViewText(
                                    ViewIds.headerText,
                                    RichPushUtils.getSpannedText(widget.content())
                                )
                                remoteView.setViewVisibility(ViewIds.headerText, View.VISIBLE)
                            }
                        } else if (widget.id() == 2 &&
                            "text" == widget.type()
                        ) {
                            // Same rule for the message: blank content sets nothing.
                            if (!widget.content().isBlank()) {
                                remoteView.setTextViewText(
                                    ViewIds.messageText,
                                    RichPushUtils.getSpannedText(widget.content())
                                )
                                remoteView.setViewVisibility(ViewIds.messageText, View.VISIBLE)
                            }
                        } else {
                            sdkInstance.logger.log(2) {
                                "$logTag buildExpandedImageBannerText() : Unknown widget. Ignoring"
                            }
                        }
                    }
                    // Attached only after every widget was handled without an image failure.
                    helper.addRootClickAction(
                        context, remoteView,
                        ViewIds.expandedRootView, template, metaData
                    )
                    metaData.notificationBuilder().setCustomBigContentView(
                        remoteView
                    )
                    true
                }
            }
        } catch (e: Throwable) {
            // Any Throwable is logged at level 1 and reported as false.
            sdkInstance.logger.log(1, e) {
                "$logTag buildExpandedImageBannerText() : "
            }
            return false
        }
    }

}
