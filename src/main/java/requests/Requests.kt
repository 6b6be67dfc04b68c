package requests

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** The config sync: the app's package and version, and when the config was last synced. */
class SyncRequest(val packageName: String, val appVersion: String, val lastSyncTime: Long)

/** The in-app meta sync: the app, its push tokens, the user's identifiers and the test meta if any. */
class InAppMetaRequest(
    val packageName: String, val appVersion: String, val pushTokens: JsonElement,
    val syncContent: JsonObject, val testInAppMeta: JsonObject?
)

/** One campaign: fetched by id, or posted with what happened to it ([stats]). */
class CampaignRequest(val campaignId: String, val stats: JsonObject? = null)

/** Which of these campaigns the user may be shown now. */
class EvaluationRequest(val campaignIds: List<String>)

/** An event that may trigger campaigns, with its attributes. */
class TriggerRequest(val eventName: String, val attributes: JsonObject)
