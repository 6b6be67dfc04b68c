package entity

import org.json.JSONObject

// Rows of the core's tables; an id of -1 marks a row not stored yet.

class CrashDataEntity(val id: Int, val trace: String, val crashTime: Long, val crashId: String)

class SyncedCrashEntity(val id: Int, val trace: String, val syncedTime: Long)

class DataPointEntity(val id: Long, val time: Long, val details: String)

class KeyValueEntity(val id: Long, val key: String, val value: String, val timestamp: Long)

class AttributeCacheEntity(val name: String, val value: String, val lastTrackedTime: Long, val dataType: String)

class BatchDataEntity(val id: Long, val payload: JSONObject, val retryCount: Int, val retryReason: String)

class InboxEntity(
    val id: Long, val message: String, val receivedTime: Long, val clickStatus: Int, val ttl: Long,
    val tag: String, val campaignId: String
)

/** A TRIGGERED_CAMPAIGN_PATHS row: a campaign's trigger path and its timing. */
class CampaignEntity(
    val campaignId: String, val module: trigger.ModuleType, val triggerCampaignPath: JSONObject,
    val primaryEventTime: Long, val campaignExpiryTime: Long, val timeForSecondaryEvent: Long,
    val lastPrimaryEvent: model.EnrichedEvent?
)
