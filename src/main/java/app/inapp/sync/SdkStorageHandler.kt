package app.inapp.sync

import app.model.SdkInstance
import java.util.concurrent.ConcurrentHashMap
import model.CampaignPayload

/** The reasons each campaign failed to show, for the instance's delivery report. */
class SdkStorageHandler(private val sdkInstance: SdkInstance) {
    val failures = ConcurrentHashMap<String, MutableList<String>>()

    fun recordFailure(payload: CampaignPayload, reason: String) {
        sdkInstance.logger.log(2) { "InApp_9.2.0_SdkStorageHandler recordFailure() : ${payload.campaignId} $reason" }
        failures.getOrPut(payload.campaignId) { mutableListOf() }.add(reason)
    }
}
