/*
 * Appends a timestamped test in-app event to the instance's test in-app handler list. The event
 * holds the meta handler's contexts and the payload's screen. trackCampaign takes the same path,
 * with a fixed self-handled type and the campaign id as its only attribute.
 */
package app.inapp.handler

import app.inapp.model.CurrentState
import app.inapp.model.EventPayload
import app.inapp.model.TestInAppEvent
import app.inapp.sync.SdkInstanceRegistry
import app.model.SdkInstance

/** Records in-app events and handled campaigns with the instance's test in-app handler. */
object SdkEventTracker {
    fun trackEvent(sdkInstance: SdkInstance, payload: EventPayload) {
        val contexts = SdkInstanceRegistry.getMetaHandler(sdkInstance).contexts
        SdkInstanceRegistry.getTestInAppHandler(sdkInstance).events.add(
            TestInAppEvent(payload.reportType, CurrentState(payload.screenName, contexts), System.currentTimeMillis(), payload.metaData)
        )
    }

    fun trackCampaign(sdkInstance: SdkInstance, campaignId: String) {
        trackEvent(sdkInstance, EventPayload("SELF_HANDLED_CAMPAIGN", mapOf("campaign_id" to campaignId)))
    }
}
