package co.belrabex.hyperkyc.data.network

import android.content.Context
import co.belrabex.hyperkyc.core.hv.models.HSDefaultRemoteConfig
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.data.models.KycCountry
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import co.belrabex.hypersnapsdk.HyperSnapSDK
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** Requests to the workflow server, whose address is the setting `hyperkyc.workflowServer`. */
object NetworkRepo {
    private val client = OkHttpClient()
    private val gson = Gson()

    /** Set by a prefetch that is already fetching the workflow; none is started here. */
    var prefetchWorkflowConfigDeferred: Deferred<WorkflowConfig>? = null

    fun serverUrl(): String? = System.getProperty("hyperkyc.workflowServer")

    /**
     * The workflow: the caller's own [workflowConfigJson] when given, else the server's
     * `GET /workflows/<appId>/<workflowId>`, kept as `workflow_<workflowId>.json` in [cacheDir].
     */
    suspend fun callWorkflowConfigFetchAPI(
        appId: String,
        workflowId: String,
        cacheDir: File,
        retryCount: Int,
        workflowConfigJson: String
    ): WorkflowConfig = withContext(Dispatchers.IO) {
        val json = workflowConfigJson.ifEmpty {
            val url = "${serverUrl() ?: error("hyperkyc.workflowServer is not set")}/workflows/$appId/$workflowId"
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                check(response.isSuccessful) { "fetchWorkflowConfig failed: HTTP ${response.code}" }
                response.body!!.string()
            }.also { File(cacheDir, "workflow_$workflowId.json").writeText(it) }
        }
        gson.fromJson(json, WorkflowConfig::class.java)
    }

    /** Calls an API module's [url]; the response is the caller's to close. */
    suspend fun customApiCall(
        url: String,
        methodType: String,
        headers: Map<String, String>,
        body: String?
    ): Result<Response> = withContext(Dispatchers.IO) {
        runCatching {
            val requestBody = body?.toRequestBody("application/json".toMediaTypeOrNull())
            val request = Request.Builder().url(url)
                .method(methodType.uppercase(), if (methodType.equals("get", true)) null else requestBody)
            headers.forEach { (key, value) -> request.header(key, value) }
            client.newCall(request.build()).execute()
        }
    }

    /** [customApiCall] with a body already made (JSON or multipart). */
    suspend fun customApiCall(url: String, methodType: String, headers: Map<String, String>, body: RequestBody?): Result<Response> =
        withContext(Dispatchers.IO) {
            runCatching {
                val request = Request.Builder().url(url).method(methodType.uppercase(), body)
                headers.forEach { (key, value) -> request.header(key, value) }
                client.newCall(request.build()).execute()
            }
        }

    /** Set while a prefetch runs: its fetches are kept for the workflow that follows. */
    var isPrefetch = false
    var prefetchRemoteConfigDeferred: Deferred<ConfigResponse>? = null
    var prefetchUIConfigDeferred: Deferred<HyperSnapSDK.UIConfig?>? = null
    var prefetchDefaultRemoteConfigDeferred: Deferred<HSDefaultRemoteConfig?>? = null
    var prefetchCountriesDeferred: Deferred<List<KycCountry>?>? = null

    /** A server answer: its status code and body. */
    class ConfigResponse(val statusCode: Int, val body: String?)

    /** `GET <path>` on the workflow server; a 200 body is also kept as [cacheFile] when given. */
    private suspend fun get(path: String, cacheFile: File?): ConfigResponse = withContext(Dispatchers.IO) {
        val url = "${serverUrl() ?: error("hyperkyc.workflowServer is not set")}/$path"
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body?.string()
            if (response.code == 200 && body != null) cacheFile?.writeText(body)
            ConfigResponse(response.code, body)
        }
    }

    /** The app's remote config: `GET /remoteconfigs/<appId>`. */
    suspend fun fetchRemoteConfig(appId: String, cacheDir: File): ConfigResponse =
        get("remoteconfigs/$appId", File(cacheDir, "remote_config_$appId.json"))

    /** Keeps [remoteConfig] for the workflow as `hv/remote_config_<appId>_<workflowId>.json`. */
    fun cacheRemoteConfig(context: Context, remoteConfig: HSRemoteConfig, appId: String, workflowId: String) {
        val dir = File(context.filesDir, "hv").apply { mkdirs() }
        File(dir, "remote_config_${appId}_$workflowId.json").writeText(gson.toJson(remoteConfig))
    }

    /** The workflow's UI config: `GET /uiconfigs/<appId>/<workflowId>`, or null when there is none. */
    suspend fun fetchUiConfig(appId: String, cacheDir: File, workflowId: String): HyperSnapSDK.UIConfig? {
        val response = get("uiconfigs/$appId/$workflowId", File(cacheDir, "ui_config_$workflowId.json"))
        return if (response.statusCode == 200) gson.fromJson(response.body, HyperSnapSDK.UIConfig::class.java) else null
    }

    /** The workflow's texts by screen: `GET /textconfigs/<appId>/<workflowId>`, or null when there are none. */
    suspend fun fetchTextConfig(appId: String, workflowId: String): Map<String, Map<String, Any>>? {
        val response = get("textconfigs/$appId/$workflowId", null)
        return if (response.statusCode == 200) gson.fromJson(response.body, object : TypeToken<Map<String, Map<String, Any>>>() {}.type) else null
    }

    /** The caller's [defaultRemoteConfigJson] when given, else `GET /remoteconfigs/default`. */
    suspend fun callDefaultRemoteConfigFetchAPI(cacheDir: File, defaultRemoteConfigJson: String): HSDefaultRemoteConfig {
        val json = defaultRemoteConfigJson.ifEmpty {
            val response = get("remoteconfigs/default", File(cacheDir, "remote_config_default.json"))
            check(response.statusCode == 200) { "fetchDefaultRemoteConfig failed: HTTP ${response.statusCode}" }
            response.body!!
        }
        return gson.fromJson(json, HSDefaultRemoteConfig::class.java)
    }

    /** The caller's [countriesJson] when given, else `GET /countries`. */
    suspend fun callCountriesFetchAPI(cacheDir: File?, countriesJson: String?): List<KycCountry> {
        val json = countriesJson?.ifEmpty { null } ?: get("countries", cacheDir?.let { File(it, "countries.json") }).let {
            check(it.statusCode == 200) { "fetchCountries failed: HTTP ${it.statusCode}" }
            it.body!!
        }
        return gson.fromJson(json, object : TypeToken<List<KycCountry>>() {}.type)
    }
}
