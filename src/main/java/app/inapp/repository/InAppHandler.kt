package app.inapp.repository

import app.exception.ApiFailureException
import app.inapp.model.InAppCampaignEntity
import app.inapp.model.TestInAppMeta
import app.inapp.repository.local.LocalDataHandler
import app.inapp.sync.buildTestMetaPayload
import app.model.SdkInstance
import campaigns.StateUpdate
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import network.RequestSender
import org.json.JSONObject
import requests.CampaignRequest
import requests.InAppMetaRequest
import utils.TimeUtils

/**
 * The in-app module's data: the meta sync with the server (campaigns and sync interval), the sync
 * state, and the stored campaigns with their shown state.
 */
class InAppHandler internal constructor(
    private val localDataHandler: LocalDataHandler,
    private val requestSender: RequestSender,
    private val sdkInstance: SdkInstance
) {
    private var syncedCampaigns: List<JSONObject>? = null

    fun getTestInAppMeta(): TestInAppMeta? = localDataHandler.getTestInAppMeta()

    fun getLastSyncTime(): Long = localDataHandler.getLong(KEY_LAST_SYNC, 0L)

    /** Milliseconds between two syncs. */
    fun getApiSyncInterval(): Long = SYNC_INTERVAL

    var lastClearTime: Long
        get() = localDataHandler.getLong(KEY_LAST_CLEAR, 0L)
        set(value) = localDataHandler.putLong(KEY_LAST_CLEAR, value)

    /** Sends the meta sync; its campaigns are kept until [completeSync]. A failure response throws. */
    fun syncMeta(
        packageName: String,
        appVersion: String,
        pushTokens: JsonElement,
        syncContent: JsonObject,
        testInAppMeta: TestInAppMeta?
    ) {
        val testData = testInAppMeta?.let { buildTestMetaPayload(it) }
        val meta = requestSender.postInAppMetaRequest(InAppMetaRequest(packageName, appVersion, pushTokens, syncContent, testData))
        val campaigns = JSONObject(meta.body ?: throw ApiFailureException("In-app meta sync failed: ${meta.errorCode}"))
            .getJSONArray("campaigns")
        // Each campaign's payload (template, HTML, position...) is fetched and kept with its meta.
        syncedCampaigns = (0 until campaigns.length()).map { i ->
            val campaign = campaigns.getJSONObject(i)
            val id = campaign.getString("id")
            val fetched = requestSender.fetchCampaignRequest(CampaignRequest(id))
            val payload = JSONObject(fetched.body ?: throw ApiFailureException("Campaign $id fetch failed: ${fetched.errorCode}"))
                .getJSONObject("payload")
            payload.keys().forEach { campaign.put(it, payload.get(it)) }
            campaign.put("campaign_id", id)
        }
    }

    /** Stores the synced campaigns in place of the old ones. */
    fun completeSync() {
        val campaigns = syncedCampaigns ?: return
        localDataHandler.replaceCampaigns(campaigns)
        syncedCampaigns = null
    }

    fun saveSyncState() = localDataHandler.putLong(KEY_LAST_SYNC, TimeUtils.currentTimeMillis())

    fun getAllCampaigns(): List<InAppCampaignEntity> = localDataHandler.getAllCampaigns()

    fun getCampaignById(campaignId: String): InAppCampaignEntity? = localDataHandler.getCampaignById(campaignId)

    /** When any in-app was last shown. */
    fun updateCampaignTime(time: Long) = localDataHandler.putLong(KEY_LAST_SHOWN, time)

    fun updateCampaignState(state: StateUpdate, campaignId: String): Int = localDataHandler.updateCampaignState(state, campaignId)

    fun flushChanges() = localDataHandler.flushChanges()

    private companion object {
        const val KEY_LAST_SYNC = "inapp_last_sync_time"
        const val KEY_LAST_CLEAR = "inapp_html_assets_delete_time"
        const val KEY_LAST_SHOWN = "inapp_last_shown_time"
        const val SYNC_INTERVAL = 15 * 60 * 1000L
    }
}
