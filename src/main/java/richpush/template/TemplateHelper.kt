/*
 * Fills the RemoteViews of a rich-push notification with the pieces the templates share. Style
 * methods read colours from the template models and do nothing when those are null. Click methods
 * build PendingIntents keyed on the notification id, so actions replace one another only when
 * their request codes match. addImageWidget downloads the image, picks the image view and then
 * wires that view's own click action.
 */
package richpush.template

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.RemoteViews
import app.model.SdkInstance
import app.utils.BitmapUtils
import helpers.RichPushUtils
import models.Card
import models.DismissCta
import models.HeaderStyle
import models.ImageWidget
import models.LayoutStyle
import models.Template
import models.Widget
import notification.MetaData
import resources.ViewIds

/** The parts the rich-push templates share: header, close and dismiss, styles, images and click actions. */
internal class TemplateHelper(private val sdkInstance: SdkInstance) {

    fun setSmallIconColor(context: Context, remoteViews: RemoteViews) {
        remoteViews.setInt(ViewIds.smallIcon, "setColorFilter", context.getColor(android.R.color.darker_gray))
    }

    fun applyHeaderStyle(remoteViews: RemoteViews, headerStyle: HeaderStyle?) {
        // Color.parseColor throws IllegalArgumentException on a colour it cannot parse, so the
        // app-name colour must be in a form such as #RRGGBB.
        headerStyle?.appNameColor?.let { remoteViews.setTextColor(ViewIds.appName, Color.parseColor(it)) }
    }

    fun addCloseButton(assetColor: String, remoteViews: RemoteViews, viewId: Int, description: String?) {
        remoteViews.setViewVisibility(viewId, View.VISIBLE)
        remoteViews.setImageViewResource(viewId, android.R.drawable.ic_menu_close_clear_cancel)
        // Only the asset colour darkGrey tints the icon; any other value leaves the system close
        // icon as drawn.
        if (assetColor == "darkGrey") remoteViews.setInt(viewId, "setColorFilter", Color.DKGRAY)
        remoteViews.setContentDescription(viewId, description)
    }

    /** The close button and dismiss button send [ACTION_DISMISS] for the notification. */
    fun addCloseAction(remoteViews: RemoteViews, context: Context, metaData: MetaData) {
        val intent = Intent(ACTION_DISMISS).setPackage(context.packageName)
            .putExtra(EXTRA_NOTIFICATION_ID, metaData.notificationId)
        // Using the notification id as the request code gives each notification its own broadcast.
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with that code, and
        // FLAG_IMMUTABLE is required from Android 12 onwards.
        val pending = PendingIntent.getBroadcast(context, metaData.notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        remoteViews.setOnClickPendingIntent(ViewIds.closeButton, pending)
        remoteViews.setOnClickPendingIntent(ViewIds.dismissCta, pending)
    }

    fun addDismissCta(remoteViews: RemoteViews, dismissCta: DismissCta?) {
        dismissCta ?: return
        remoteViews.setTextViewText(ViewIds.dismissCta, dismissCta.text)
        remoteViews.setViewVisibility(ViewIds.dismissCta, View.VISIBLE)
    }

    fun applyLayoutStyle(layoutStyle: LayoutStyle?, remoteViews: RemoteViews, viewId: Int) {
        layoutStyle?.backgroundColor?.let { remoteViews.setInt(viewId, "setBackgroundColor", Color.parseColor(it)) }
    }

    fun setCornerRadius(remoteViews: RemoteViews, viewId: Int) {
        // Rounded outlines exist only from Android 12 (S); below that the view keeps square
        // corners. The radius of 8 is given in dp (unit 1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) remoteViews.setViewOutlinePreferredRadius(viewId, 8f, 1)
    }

    /** Downloads the widget's image into the image view of the layout, at most [imageHeight] dp high. */
    fun addImageWidget(
        context: Context, metaData: MetaData, template: Template, remoteViews: RemoteViews,
        widget: ImageWidget, card: Card, imageHeight: Int
    ): Boolean {
        // A failed download returns false before any view is changed.
        val bitmap = BitmapUtils.downloadImageBitmap(widget.content()) ?: return false
        // Decorated layouts choose by scale type: CENTER_CROP gets the rounded center-crop view,
        // and any other type gets the fit-center view.
        val imageId = if (!RichPushUtils.useDecoratedLayout()) ViewIds.legacyImage
        else if (widget.scaleType() == ImageView.ScaleType.CENTER_CROP) ViewIds.centerCropImage.also { setCornerRadius(remoteViews, it) }
        else ViewIds.fitCenterImage
        // The height limit is given in dp and converted to pixels, so 192 dp on a screen with
        // density 2.75 gives 528 px.
        remoteViews.setInt(imageId, "setMaxHeight", (imageHeight * context.resources.displayMetrics.density).toInt())
        remoteViews.setBoolean(imageId, "setAdjustViewBounds", true)
        remoteViews.setImageViewBitmap(imageId, bitmap)
        remoteViews.setViewVisibility(imageId, View.VISIBLE)
        addWidgetClickAction(context, metaData, template, remoteViews, widget, card, imageId)
        remoteViews.setContentDescription(imageId, widget.accessibility()?.text())
        return true
    }

    fun addRootClickAction(context: Context, remoteViews: RemoteViews, viewId: Int, template: Template, metaData: MetaData) {
        remoteViews.setOnClickPendingIntent(viewId, openIntent(context, metaData, null, metaData.notificationId))
    }

    fun addWidgetClickAction(
        context: Context, metaData: MetaData, template: Template, remoteViews: RemoteViews,
        widget: Widget, card: Card, viewId: Int
    ) {
        // Adding the view id to the notification id keeps the widget's PendingIntent apart from
        // the root's. For notification 5, the root uses request code 5 and an image view with id v
        // uses 5 + v.
        remoteViews.setOnClickPendingIntent(viewId, openIntent(context, metaData, card.deepLink, metaData.notificationId + viewId))
    }

    /** Opens the deep link, or the app when there is none. */
    private fun openIntent(context: Context, metaData: MetaData, deepLink: String?, requestCode: Int): PendingIntent {
        // The fallback order is the deep link, then the app's launch intent, then an empty Intent.
        // The campaign id is added to whichever intent is chosen.
        val intent = (deepLink?.let { Intent(Intent.ACTION_VIEW, android.net.Uri.parse(it)) }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent())
            .putExtra(EXTRA_CAMPAIGN_ID, metaData.payload().campaignId)
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    companion object {
        const val ACTION_DISMISS = "com.bramenia.richpush.DISMISS"
        const val EXTRA_NOTIFICATION_ID = "notification_id"
        const val EXTRA_CAMPAIGN_ID = "campaign_id"
    }
}
