/*
 * Routes what the app reports about self-handled campaigns. A widget update becomes a tracked test
 * in-app event carrying the campaign and widget ids. A dismissal goes only to the instance's
 * lifecycle listeners and is not tracked as an event.
 */
package app.inapp.sync

import android.content.Context
import app.inapp.handler.SdkEventTracker
import app.inapp.model.EventPayload
import app.model.SdkInstance
import selfhandled.CampaignData

/** What the app reports about a self-handled campaign it shows. */
object InAppSelfHandler {
    fun updateWidget(context: Context, sdkInstance: SdkInstance, campaignData: CampaignData, widgetId: Int) {
        SdkEventTracker.trackEvent(sdkInstance,
            EventPayload("SELF_HANDLED_WIDGET_UPDATE", mapOf("campaign_id" to campaignData.campaignId, "widget_id" to widgetId)))
    }

    fun dismissCampaign(context: Context, sdkInstance: SdkInstance, campaignData: CampaignData) {
        SdkInstanceRegistry.getCoreInstance(sdkInstance).lifecycleListeners.forEach { it.onDismiss(campaignData.campaignId) }
    }
}
