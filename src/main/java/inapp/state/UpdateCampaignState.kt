/*
 * Counts one more state change for a single stored campaign. update loads the campaign by id and
 * maps it to an entry. When isSelfHandled is set, it drops the update unless the template type
 * name is SELF_HANDLED. It then stores the current time through updateCampaignTime, writes a
 * StateUpdate with the count raised by one, and flushes the changes. Exceptions are logged and not
 * rethrown.
 */
package inapp.state

import types.UpdateType
import campaigns.StateUpdate
import storage.CampaignMapper
import android.content.Context
import app.inapp.sync.SdkInstanceRegistry
import utils.TimeUtils
import app.model.SdkInstance

internal class UpdateCampaignState(
        private val context: Context,
        private val sdkInstance: SdkInstance,
        private val updateType: UpdateType,
        private val campaignId: String,
        private val isSelfHandled: Boolean
) {

    private val logTag = "InApp_9.2.0_UpdateCampaignState"

    fun update() {
        try {
            sdkInstance.logger.log { "$logTag update() : Update State: $updateType, Campaign-id:$campaignId" }

            val time = TimeUtils.currentTimeMillis()

            // get campaign
            val repository = SdkInstanceRegistry.getInAppHandler(context, sdkInstance)
            // An unknown id ends the update quietly, with nothing logged and nothing written.
            val campaignEntity = repository.getCampaignById(campaignId) ?: return
            val campaign = CampaignMapper(context, sdkInstance).mapToCampaignEntry(campaignEntity)

            if (isSelfHandled && campaign.campaign.templateTypeName != "SELF_HANDLED") {
                sdkInstance.logger.log { "$logTag update() : Expected template type was self-handled. Not a self handled campaign will ignore update." }
                return
            }

            // update state
            repository.updateCampaignTime(time)

            // A stored count of 4 is written as 5; the third value is carried over from the
            // campaign's current state.
            val state = StateUpdate(campaign.state.count + 1, time, campaign.state.lastUpdated)

            val count = repository.updateCampaignState(state, campaign.campaign.id)
            repository.flushChanges()
            sdkInstance.logger.log { "$logTag update() : State Updates: ${campaignId}, Count: $count" }
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag update() : " }
        }
    }
}
