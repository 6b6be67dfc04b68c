package co.belrabex.hyperkyc.data.network

import co.belrabex.hyperkyc.data.models.WorkflowConfig
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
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
}
