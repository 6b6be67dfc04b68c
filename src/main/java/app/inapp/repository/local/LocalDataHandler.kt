/*
 * Keeps the in-app campaigns as one JSON array under a single key of the instance's key-value
 * store. The array is loaded lazily into an in-memory map keyed by campaign id. Reads and state
 * updates work on that map, and only flushChanges and replaceCampaigns write it back, so a state
 * change without a later flush is never stored. Every campaign method locks the handler, which
 * serialises the lazy load and all changes to the map. Sync times and the test meta are read
 * straight from the store, outside the map.
 */
package app.inapp.repository.local

import android.content.Context
import app.inapp.model.InAppCampaignEntity
import app.inapp.model.TestInAppMeta
import app.model.SdkInstance
import app.storage.LocalRepository
import campaigns.StateUpdate
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.json.JSONArray
import org.json.JSONObject

/**
 * The in-app module's stored data, in the instance's key-value store: the campaigns with their
 * shown state (changed in memory, written by [flushChanges]), sync times and the test in-app meta.
 */
internal class LocalDataHandler(
    private val context: Context,
    private val localRepository: LocalRepository,
    private val sdkInstance: SdkInstance
) {
    /**
     * Looked up from the repository on each use.
     */
    private val store get() = localRepository.keyValueStore
    /**
     * Null until the first load. Once loaded, this handler does not read the store's copy again.
     */
    private var campaigns: MutableMap<String, InAppCampaignEntity>? = null

    /**
     * Callers must hold the lock. A missing key gives an empty map. Each stored row is {campaign,
     * state}, keyed by the payload's campaign_id, and a later row with the same id replaces an
     * earlier one.
     */
    private fun loaded(): MutableMap<String, InAppCampaignEntity> = campaigns ?: LinkedHashMap<String, InAppCampaignEntity>().also { map ->
        val stored = store.get(KEY_CAMPAIGNS)?.value?.let { JSONArray(it) } ?: JSONArray()
        for (i in 0 until stored.length()) {
            val row = stored.getJSONObject(i)
            val state = row.getJSONObject("state")
            val payload = row.getJSONObject("campaign")
            map[payload.getString("campaign_id")] = InAppCampaignEntity(payload.getString("campaign_id"), payload,
                StateUpdate(state.getInt("count"), state.getLong("last_shown"), state.getLong("last_updated")))
        }
        // The map is cached only after every row has parsed. A row that throws leaves campaigns
        // null, so the next call parses everything again.
        campaigns = map
    }

    fun getAllCampaigns(): List<InAppCampaignEntity> = synchronized(this) { loaded().values.toList() }

    fun getCampaignById(campaignId: String): InAppCampaignEntity? = synchronized(this) { loaded()[campaignId] }

    /** Replaces the campaigns by the synced ones; a campaign kept by the server keeps its state. */
    fun replaceCampaigns(payloads: List<JSONObject>) = synchronized(this) {
        // Loaded first so that campaigns the sync keeps can carry over their state.
        val old = loaded()
        campaigns = payloads.associateTo(LinkedHashMap()) {
            val id = it.getString("campaign_id")
            // A campaign shown 3 times that is still synced keeps its count of 3. A new campaign
            // starts at count 0 with zero times. A campaign the server dropped disappears along
            // with its state.
            id to InAppCampaignEntity(id, it, old[id]?.state ?: StateUpdate(0, 0, 0))
        }
        // Written at once, unlike updateCampaignState.
        flushChanges()
    }

    /**
     * Returns 1 when the campaign exists and 0 otherwise, like a row count. The new state stays in
     * memory until flushChanges.
     */
    fun updateCampaignState(state: StateUpdate, campaignId: String): Int = synchronized(this) {
        val entity = loaded()[campaignId] ?: return 0
        entity.state = state
        1
    }

    fun flushChanges() = synchronized(this) {
        val rows = JSONArray()
        loaded().values.forEach { entity ->
            rows.put(JSONObject().put("campaign", entity.payload).put("state", JSONObject()
                .put("count", entity.state.count).put("last_shown", entity.state.lastShownTime)
                .put("last_updated", entity.state.lastUpdated)))
        }
        // The whole array is rewritten on each flush, in the map's insertion order.
        store.put(KEY_CAMPAIGNS, rows.toString())
    }

    /**
     * A missing or non-numeric value gives the default.
     */
    fun getLong(key: String, default: Long): Long = store.get(key)?.value?.toLongOrNull() ?: default

    fun putLong(key: String, value: Long) = store.put(key, value)

    /**
     * No stored entry gives null. A stored entry missing any of the four keys throws on the !!
     * check.
     */
    fun getTestInAppMeta(): TestInAppMeta? = store.get(KEY_TEST_META)?.value?.let {
        val json = Json.parseToJsonElement(it).jsonObject
        TestInAppMeta(json["campaignId"]!!.jsonPrimitive.content, json["moe_cid_attr"]!!.jsonObject,
            json["test_inapp_version"]!!.jsonPrimitive.content, json["session_start_time"]!!.jsonPrimitive.long)
    }

    companion object {
        private const val KEY_CAMPAIGNS = "inapp_campaigns"
        private const val KEY_TEST_META = "inapp_test_meta"
    }
}
