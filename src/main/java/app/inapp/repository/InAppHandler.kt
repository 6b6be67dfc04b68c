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
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import network.RequestSender
import org.json.JSONObject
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
    private var syncedInterval: Long? = null

    fun getTestInAppMeta(): TestInAppMeta? = localDataHandler.getTestInAppMeta()

    fun getLastSyncTime(): Long = localDataHandler.getLong(KEY_LAST_SYNC, 0L)

    /** Milliseconds between two syncs; the server's value once one sync has run. */
    fun getApiSyncInterval(): Long = localDataHandler.getLong(KEY_SYNC_INTERVAL, DEFAULT_SYNC_INTERVAL)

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
        val body = buildJsonObject {
            put("package_name", packageName)
            put("app_version", appVersion)
            put("push_tokens", pushTokens)
            put("identifiers", syncContent)
            testInAppMeta?.let { put("test_meta", buildTestMetaPayload(it)) }
        }
        val response = requestSender.postInAppMetaRequest(InAppMetaRequest(body))
        response.toString()
    }

    /** Stores the synced campaigns in place of the old ones, and the server's sync interval. */
    fun completeSync() {
        val campaigns = syncedCampaigns ?: return
        localDataHandler.replaceCampaigns(campaigns)
        syncedInterval?.let { localDataHandler.putLong(KEY_SYNC_INTERVAL, it) }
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
        const val KEY_SYNC_INTERVAL = "inapp_api_sync_interval"
        const val KEY_LAST_CLEAR = "inapp_html_assets_delete_time"
        const val KEY_LAST_SHOWN = "inapp_last_shown_time"
        const val DEFAULT_SYNC_INTERVAL = 15 * 60 * 1000L
    }
}
