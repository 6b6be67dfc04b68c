package model

import org.json.JSONObject
import trigger.ModuleType

/** A campaign's trigger path as the evaluator works with it. */
data class CampaignPathInfo(
    val module: ModuleType, val campaignId: String, val campaignExpiryTime: Long, val campaignPath: JSONObject,
    val primaryEventTime: Long, val timeForSecondaryEvent: Long, val lastPrimaryEvent: EnrichedEvent?
)
