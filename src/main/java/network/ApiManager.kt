/*
 * Turns each request model into a NetworkRequest for the engagement server without sending
 * anything. Every builder method goes through one private helper, which takes the server address
 * from a system property, appends the path segments and adds the app-key header from the instance
 * id. The method then sets a JSON body where the request has one and builds it.
 */
package network

import android.net.Uri
import app.model.SdkInstance
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import api.report.ReportAddRequest
import network.rest.NetworkRequest
import org.json.JSONObject
import network.rest.RequestBuilder
import network.rest.RequestType
import remote.AuthorizationHandler
import requests.CampaignRequest
import requests.EvaluationRequest
import requests.InAppMetaRequest
import requests.SyncRequest
import requests.TriggerRequest

/**
 * Builds the instance's requests to the engagement server, whose address is the setting
 * [SERVER_PROPERTY] (a system property); each path carries the instance's app id.
 */
internal class ApiManager(private val sdkInstance: SdkInstance, private val authorizationHandler: AuthorizationHandler) {

    private fun builder(type: RequestType, vararg path: String): RequestBuilder {
        val uri = Uri.parse(System.getProperty(SERVER_PROPERTY) ?: "").buildUpon()
        path.forEach { uri.appendPath(it) }
        return RequestBuilder(uri.build(), type).addHeader("MOE-APPKEY", sdkInstance.instanceInfo.instanceId)
    }

    private val appId get() = sdkInstance.instanceInfo.instanceId

    fun buildSyncRequest(request: SyncRequest): NetworkRequest = builder(RequestType.POST, "v3", "sdkconfig", appId)
        .setBody(JsonObject(mapOf(
            "package_name" to JsonPrimitive(request.packageName), "app_version" to JsonPrimitive(request.appVersion),
            "last_sync_time" to JsonPrimitive(request.lastSyncTime)
        ))).build()

    /**
     * A missing test meta is sent as an empty JSON object, so the test_data key is present in
     * every in-app meta body.
     */
    fun buildInAppMetaRequest(request: InAppMetaRequest): NetworkRequest = builder(RequestType.POST, "v3", "inappmeta", appId)
        .setBody(JsonObject(mapOf(
            "package_name" to JsonPrimitive(request.packageName), "app_version" to JsonPrimitive(request.appVersion),
            "push_tokens" to request.pushTokens, "identifiers" to request.syncContent,
            "test_data" to (request.testInAppMeta ?: JsonObject(emptyMap()))
        ))).build()

    fun buildFetchCampaignRequest(request: CampaignRequest): NetworkRequest =
        builder(RequestType.GET, "v3", "campaigns", appId, request.campaignId).build()

    /**
     * This uses the fetch path plus a stats segment. With no stats, the body is an empty object
     * rather than absent.
     */
    fun buildCampaignRequest(request: CampaignRequest): NetworkRequest =
        builder(RequestType.POST, "v3", "campaigns", appId, request.campaignId, "stats")
            .setBody(request.stats ?: JsonObject(emptyMap())).build()

    /**
     * Each campaign id becomes a string in the campaign_ids array, and an empty list sends an
     * empty array.
     */
    fun buildEvaluationRequest(request: EvaluationRequest): NetworkRequest = builder(RequestType.POST, "v3", "campaigns", appId, "evaluate")
        .setBody(JsonObject(mapOf("campaign_ids" to JsonArray(request.campaignIds.map { JsonPrimitive(it) })))).build()

    fun buildTriggerRequest(request: TriggerRequest): NetworkRequest = builder(RequestType.POST, "v3", "campaigns", appId, "trigger")
        .setBody(JsonObject(mapOf("event_name" to JsonPrimitive(request.eventName), "attributes" to request.attributes))).build()

    /** A batch of data points: its query parameters beside the batch's own data. */
    fun buildReportAddRequest(request: ReportAddRequest): NetworkRequest = builder(RequestType.POST, "v3", "report", appId)
        .addHeader("MOE-REQUEST-ID", request.requestId)
        .setBodyJson(JSONObject(request.reportAddPayload.batchData.toString()).put("query_params", request.reportAddPayload.queryParams))
        .build()

    companion object {
        /** The setting that points the requests at the engagement server, e.g. `http://127.0.0.1:8080`. */
        const val SERVER_PROPERTY = "engagement.server"
    }
}
