package co.belrabex.hyperkyc.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import co.belrabex.hyperkyc.BaseActivity
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import co.belrabex.hyperkyc.data.models.KycCountry
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.models.FinishWithResultEvent
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import co.belrabex.hyperkyc.SdkKeyMatchFilter
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import co.belrabex.hyperkyc.ui.models.LoadingUIState
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.Logger
import co.belrabex.hypersnapsdk.HyperSnapSDK
import okhttp3.Response
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import co.belrabex.hyperkyc.FetchRemoteConfigFlow
import co.belrabex.hyperkyc.LowMemoryStateHandler
import co.belrabex.hyperkyc.ValidateCheckApiDataLambda
import java.io.File
import co.belrabex.hyperkyc.DynamicFormConfigLookup
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.io.IOException
import co.belrabex.hyperkyc.RetrieveStateCoroutine
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Steps through the workflow's modules: each module becomes a [WorkflowUIState] for the activity,
 * and the end of the workflow (or a failure) a [FinishWithResultEvent].
 */
class HyperKycViewModel(application: Application) : AndroidViewModel(application) {
    class WorkflowState {
        var isFinished = false
    }

    var apiConfig: String? = null
    var config = BaseActivity.LoadedConfig()
    val gson = Gson()
    val hyperKycData = HyperKycData()
    val workflowState = WorkflowState()

    /** Texts the workflow configures, by screen ("commons" holds the shared ones). */
    val strings = mutableMapOf<String, JsonObject>()

    /** Position of the module shown, counted from 1; 0 before the workflow starts. */
    var flowState = 0

    /** Module state kept on disk while the activity is recreated. */
    val dataSource = LowMemoryStateHandler(application.filesDir)

    /**
     * Saves where the workflow stands (module position, loaded workflow, module data) so that
     * [restoreState] can resume it in a new process; [enable] turns on the module state store once
     * it is restored (a live workflow that only went to the background keeps running its modules fresh).
     */
    fun persistState(enable: Boolean, moduleId: String?, isActivityDestroyed: Boolean) {
        val saved = JSONObject().put("flowState", flowState).put("workflowConfigJson", config.workflowConfigJson)
            .put("modules", gson.toJson(hyperKycData.modules)).put("stateEnabled", enable)
        // Not in viewModelScope: the save must outlive the activity and its view model
        CoroutineScope(Dispatchers.Main).launch { dataSource.storeState(HKStateData(hvResult = saved), moduleId, isActivityDestroyed) }
    }

    /** Takes back the workflow's state saved by [persistState] (the store's hv data file); false when there is none. */
    suspend fun restoreState(): Boolean {
        val saved = runCatching { coroutineScope { RetrieveStateCoroutine(dataSource, null)(this) } }.getOrNull()
        val workflowConfigJson = saved?.optString("workflowConfigJson", null) ?: return false
        config.workflowConfigJson = workflowConfigJson
        config.workflowConfig = gson.fromJson(workflowConfigJson, WorkflowConfig::class.java)
        hyperKycData.modules.putAll(gson.fromJson<Map<String, String>>(saved.getString("modules"), object : TypeToken<Map<String, String>>() {}.type))
        flowState = saved.getInt("flowState") - 1
        if (saved.optBoolean("stateEnabled")) dataSource.enabled = true
        pendingWebviewState?.invoke()
        pendingWebviewState = null
        flowForward()
        return true
    }

    /** A web-view module's result that came before the workflow was restored; stored as its state then. */
    internal var pendingWebviewState: WebviewStateUpdater? = null

    /** Shows the module before the current one again; false when the first module is shown. */
    fun handleDocCaptureFlowBack(): Boolean {
        if (flowState <= 1) return false
        flowState -= 2
        flowForward()
        return true
    }

    private val _uiState = MutableSharedFlow<WorkflowUIState>(replay = 1)
    val uiState: SharedFlow<WorkflowUIState> = _uiState
    private val _finishEvent = MutableSharedFlow<FinishWithResultEvent>(replay = 1)
    val finishEvent: SharedFlow<FinishWithResultEvent> = _finishEvent

    fun isFinished() = workflowState.isFinished

    val workflowConfig: WorkflowConfig get() = config.workflowConfig

    /** Whether the activity was recreated, and the HyperSnap UI config it applies again then. */
    class UiConfigState {
        var isRecreated = false

        fun loadUiConfig(): HyperSnapSDK.UIConfig? = HyperSnapSDK.getInstance().hyperSnapSDKConfig.uiConfig
    }

    val uiConfigState = UiConfigState()

    /** Keeps the scanned code and the scanner's status under the barcode module's id. */
    fun changeBarcodeStatusAndSize(moduleId: String, qr: String, status: String) {
        hyperKycData.modules[moduleId] = JSONObject().put("qr", qr).put("status", status).toString()
    }

    /** Id of the module shown, or null before the workflow starts. */
    fun getCurrentModuleId(): String? =
        config.workflowConfig.modules.getOrNull(flowState - 1)?.get("id")?.asString

    /** Keeps what module [moduleId] returned. */
    fun updateModuleData(moduleId: String?, data: HyperKycData.WebviewData) {
        hyperKycData.modules[moduleId ?: getCurrentModuleId() ?: return] = gson.toJson(data)
    }

    private fun statusCodes(module: JsonObject) = module["allowedStatusCodes"]?.asJsonArray?.map { it.asInt } ?: listOf(200)

    private fun textConfigs(module: JsonObject) = module["textConfigs"]?.let { gson.fromJson<Map<String, String>>(it, Map::class.java) }

    /** Keeps what document module [state] captured. */
    fun updateDocData(state: WorkflowUIState.DocCapture, data: HyperKycData.DocData) {
        hyperKycData.modules[state.tag] = gson.toJson(data)
    }

    /** Keeps what face module [state] captured. */
    fun updateFaceData(state: WorkflowUIState.FaceCapture, data: HyperKycData.FaceData) =
        hyperKycData.setFaceResult(HyperKycData.FaceResult(state.tag, data))

    /** A module's flag: "true"/"false", or a variable naming one; [default] when unset or neither. */
    fun resolveFlag(value: String?, default: Boolean?): Boolean? =
        value?.let { injectVariables(false, it).toBooleanStrictOrNull() } ?: default

    /** The loading screen's state. */
    val loadingState = MutableStateFlow<LoadingUIState>(LoadingUIState.Idle)

    /** The HyperSnap branding line shows unless the workflow's properties turn it off. */
    fun isBrandingEnabled(): Boolean = workflowConfig.properties?.enableBranding != false

    /** What analytics events of module [moduleId] carry. */
    fun getAnalyticsProperties(workflowConfig: WorkflowConfig, moduleId: String?): Map<String, Any?> = mapOf(
        "workflowId" to workflowConfig.workflowId, "moduleId" to moduleId, "flowState" to flowState
    )

    suspend fun trackWebviewCancelled(moduleId: String?) = track("webviewCancelled", moduleId)

    suspend fun trackWebviewResult(data: HyperKycData.WebviewData, moduleId: String?) =
        track("webviewResult", moduleId, "hasResponse" to (data.rawData != null))

    private suspend fun track(event: String, moduleId: String?, vararg extra: Pair<String, Any?>) =
        withContext(Dispatchers.IO) {
            Logger.getInstance().log(Logger.LogLevel.INFO, "$event ${getAnalyticsProperties(workflowConfig, moduleId) + extra}")
        }

    /** The config can start a workflow when it names the app, its credentials and the workflow. */
    fun validateConfig(hyperKycConfig: HyperKycConfig): Pair<Boolean, String?> = when {
        hyperKycConfig.appId.isNullOrEmpty() -> false to "appId is empty"
        hyperKycConfig.appKey.isNullOrEmpty() && hyperKycConfig.accessToken.isNullOrEmpty() ->
            false to "appKey or accessToken is required"
        hyperKycConfig.workflowId.isNullOrEmpty() -> false to "workflowId is empty"
        else -> true to null
    }

    /** What the caller started the workflow with (its inputs and ids), as last loaded. */
    internal var baseParams = HyperKycConfig()

    /** The app's remote config, as loaded when the workflow starts. */
    var remoteConfig = HSRemoteConfig()

    /** Ids of the workflow's modules. */
    fun getModuleIds(): List<String> = config.workflowConfig.modules.mapNotNull { it.get("id")?.asString }

    /**
     * Value of one variable, braces dropped: "inputs.<key>" from the caller's inputs, "sdk.<name>"
     * (appId, workflowId, transactionId) from the caller's config, "<moduleId>.<path>" from what
     * that module returned. Null when it names nothing.
     */
    fun resolveVariable(key: String): Any? {
        val path = key.trim().trim('{', '}').split('.')
        val rest = path.drop(1)
        return when (path[0]) {
            "inputs" -> baseParams.inputs[rest.joinToString(".")]
            "sdk" -> when (rest.firstOrNull()) {
                "appId" -> baseParams.appId
                "workflowId" -> baseParams.workflowId
                "transactionId" -> baseParams.transactionId
                else -> null
            }
            else -> hyperKycData.modules[path[0]]?.let { json ->
                rest.fold(runCatching { JsonParser.parseString(json) }.getOrNull()) { element, name ->
                    element?.takeIf { it.isJsonObject }?.asJsonObject?.get(name)
                }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
            }
        }
    }

    /** [text] with each variable in it replaced by its value; one without a value stays as written. */
    fun injectVariables(asJson: Boolean, text: String): String =
        Regex("([{]*(\\w+|sdk|inputs|outputs|conditionalVariables)\\.[.\\w]+[}]*)").replace(text) { match ->
            val value = if (SdkKeyMatchFilter(this)(match)) resolveVariable(match.value) else null
            value?.let { if (asJson) gson.toJson(it) else it.toString() } ?: match.value
        }

    /** [fetch] as a server state: null when it finds nothing, NetworkFailure when the server can't be reached. */
    internal suspend fun <T> networkState(fetch: suspend () -> T?): NetworkUIState<T>? = try {
        fetch()?.let { NetworkUIState.Success(it) }
    } catch (e: IOException) {
        NetworkUIState.NetworkFailure
    } catch (e: Exception) {
        NetworkUIState.Failed(e, e.message)
    }

    /** The workflow's UI config (a running prefetch's, else the server's); none is a failure. */
    fun updateUIConfig(cfg: HyperKycConfig): Flow<NetworkUIState<DynamicFormConfigLookup>> = flow {
        emit(NetworkUIState.Loading)
        emit(networkState {
            (NetworkRepo.prefetchUIConfigDeferred?.await()
                ?: NetworkRepo.fetchUiConfig(cfg.appId!!, getApplication<Application>().cacheDir, cfg.workflowId!!))
                ?.let { DynamicFormConfigLookup(it.backgroundImage, it.colors) }
        } ?: NetworkUIState.Failed(null, "no UI config"))
    }

    /** The workflow's texts by screen (from the server); none is a failure. */
    val moduleTextFlow: Flow<NetworkUIState<Map<String, Map<String, Any>>>> get() = flow {
        emit(NetworkUIState.Loading)
        emit(networkState { NetworkRepo.fetchTextConfig(baseParams.appId!!, baseParams.workflowId!!) }
            ?: NetworkUIState.Failed(null, "no text config"))
    }

    /** Loads the workflow named by [hyperKycConfig] and keeps it. */
    suspend fun loadWorkflowConfig(hyperKycConfig: HyperKycConfig): Result<WorkflowConfig> = runCatching {
        baseParams = hyperKycConfig
        NetworkRepo.callWorkflowConfigFetchAPI(
            hyperKycConfig.appId!!, hyperKycConfig.workflowId!!, getApplication<Application>().cacheDir, 0,
            config.workflowConfigJson ?: ""
        )
    }.onSuccess {
        config.workflowConfig = it
        config.workflowConfigJson = gson.toJson(it)
    }

    /** Loads the workflow again (after a failed load) and resumes it; a second failure ends it. */
    fun fetchInitialData(hyperKycConfig: HyperKycConfig) {
        viewModelScope.launch {
            loadWorkflowConfig(hyperKycConfig)
                .onSuccess { flowForward() }
                .onFailure { finish("error", 111, it.message) }
        }
    }

    /**
     * Shows the next module. A "finish" module, or the end of the modules, ends the workflow with
     * the module's status ("auto_approved" when there is none).
     */
    fun flowForward() {
        val module = config.workflowConfig.modules.getOrNull(flowState)
        flowState++
        val id = module?.get("id")?.asString ?: ""
        val state = when (module?.get("type")?.asString) {
            "api" -> WorkflowUIState.ApiCall(
                id, module["url"].asString, module["method"]?.asString ?: "post",
                module["body"]?.let { if (it.isJsonObject) it.asJsonObject else null }
            )
            "document" -> WorkflowUIState.DocCapture(
                id, module["side"]?.asString ?: "front", module["url"]?.asString, statusCodes(module),
                module["showEndState"]?.asString, module["isSuccess"]?.asString, module["disableOCR"]?.asBoolean ?: false,
                textConfigs(module)
            )
            "face" -> WorkflowUIState.FaceCapture(
                id, module["url"]?.asString, statusCodes(module),
                module["showEndState"]?.asString, module["isSuccess"]?.asString, module["disableLiveness"]?.asBoolean ?: false,
                textConfigs(module)
            )
            "barcode" -> WorkflowUIState.BarcodeCapture(id)
            "nfc" -> WorkflowUIState.NFCReader(id, module["showInstruction"]?.asBoolean ?: false)
            "form" -> WorkflowUIState.Form(id, module["showBackButton"]?.asBoolean ?: false, module.toString())
            "countryPicker" -> WorkflowUIState.CountryPicker(id)
            "videoStatement" -> WorkflowUIState.VideoStatement(id, gson.fromJson(module["properties"], VideoStatementConfig::class.java))
            "webview" -> (module["properties"]?.asJsonObject ?: module).let { p ->
                fun flag(name: String) = p[name]?.asBoolean ?: false
                WorkflowUIState.WebView(
                    id, p["subType"]?.asString, injectVariables(false, p["url"].asString), p["data"]?.let { if (it.isJsonPrimitive) it.asString else it.toString() },
                    flag("openInAppBrowser"), flag("showBackButton"), flag("reloadOnRedirectFailure"), textConfigs(p),
                    flag("showCloseIcon"), flag("hideTopBar")
                )
            }
            "stopSessionRecording" -> (module["properties"]?.asJsonObject ?: module).let { p ->
                WorkflowUIState.StopSessionRecording(
                    id, p["showRecordingReview"]?.asBoolean ?: false, p["showBackButton"]?.asBoolean ?: false, textConfigs(p)
                )
            }
            else -> null
        }
        if (state != null) _uiState.tryEmit(state)
        else finish(module?.get("status")?.asString ?: "auto_approved", null, null)
    }

    /**
     * Runs an API module; each text in its body goes through [mapValue] (the variables it names).
     * A 2xx reply is kept under the module's id and the flow moves on.
     */
    suspend fun makeApiCall(
        state: WorkflowUIState.ApiCall,
        persistHttpLogs: Boolean,
        mapValue: (String) -> Any? = { it }
    ): Response {
        val response = NetworkRepo.customApiCall(
            state.url, state.method, emptyMap(), state.body?.let { gson.toJson(mapTexts(it, mapValue)) }
        ).getOrThrow()
        if (response.isSuccessful) {
            hyperKycData.modules[state.tag] = ValidateCheckApiDataLambda(response).apiData().responseBodyRaw
            flowForward()
        }
        return response
    }

    private fun mapTexts(element: JsonElement, mapValue: (String) -> Any?): JsonElement = when {
        element.isJsonObject -> JsonObject().also { o -> element.asJsonObject.entrySet().forEach { (k, v) -> o.add(k, mapTexts(v, mapValue)) } }
        element.isJsonArray -> JsonArray().also { a -> element.asJsonArray.forEach { a.add(mapTexts(it, mapValue)) } }
        element.isJsonPrimitive && element.asJsonPrimitive.isString -> gson.toJsonTree(mapValue(element.asString))
        else -> element
    }

    private fun finish(status: String, errorCode: Int?, errorMessage: String?) {
        workflowState.isFinished = true
        _finishEvent.tryEmit(FinishWithResultEvent(status, hyperKycData, errorCode, errorMessage))
    }

    /** Set while the workflow's finish requests run (or wait for a retry). */
    var isFinishingWorkflow = false

    /**
     * The workflow's finish requests to the workflow server, as their states: with [performStatePush]
     * the modules' data and [status] go to `/transactions/<appId>/<transactionId>/state`, with
     * [performReviewFinish] the status to `.../finish`. A reply other than 2xx fails.
     */
    fun finishTransaction(status: String, data: HyperKycData, performReviewFinish: Boolean, performStatePush: Boolean): Flow<NetworkUIState<String>> = flow {
        emit(NetworkUIState.Loading)
        val base = "${NetworkRepo.serverUrl()}/transactions/${baseParams.appId}/${baseParams.transactionId}"
        val requests = listOfNotNull(
            if (performStatePush) "$base/state" to gson.toJson(mapOf("status" to status, "modules" to data.modules)) else null,
            if (performReviewFinish) "$base/finish" to gson.toJson(mapOf("status" to status)) else null
        )
        emit(networkState {
            requests.map { (url, body) ->
                NetworkRepo.customApiCall(url, "post", emptyMap(), body).getOrThrow().use { response ->
                    check(response.isSuccessful) { "finish request failed: ${response.code}" }
                    response.body?.string().orEmpty()
                }
            }.lastOrNull().orEmpty()
        }!!)
    }

    /** The caller's config, the journey (its transaction id) and the country picked, as the video statement sends them. */
    val hyperKycConfig: HyperKycConfig get() = baseParams
    val appContext: Application get() = getApplication()

    /** The app's remote config for [config] ([FetchRemoteConfigFlow]'s states); [retry] marks a repeated fetch. */
    @Suppress("UNUSED_PARAMETER")
    fun fetchWorkflowRemoteConfigAsync(config: HyperKycConfig, retry: Boolean): Flow<NetworkUIState<HSRemoteConfig>?> =
        flow { baseParams = config; FetchRemoteConfigFlow(this@HyperKycViewModel) }

    /** Uploads [logFile] to [url]; the file is deleted once the server took it. */
    suspend fun pushLogsToRemote(url: String, logFile: File) {
        NetworkRepo.customApiCall(url, "POST", emptyMap(), logFile.readBytes().toRequestBody("text/plain".toMediaTypeOrNull()))
            .onSuccess { response -> response.use { if (it.isSuccessful) logFile.delete() } }
    }

    companion object {
        /** The upload address of [logFile] under [base]: its file name appended. */
        fun buildLogUploadUrl(base: String, logFile: File) = "$base/${logFile.name}"
    }
    val journeyId: String get() = baseParams.transactionId.orEmpty()
    var selectedCountry: KycCountry? = null
    @get:JvmName("currentModuleIdOrEmpty")
    val currentModuleId: String get() = getCurrentModuleId().orEmpty()

    /** The "headers" object of module [moduleId] in the workflow, texts with their variables filled in. */
    fun getModuleHeaders(moduleId: String): Map<String, String> =
        config.workflowConfig.modules.firstOrNull { it.get("id")?.asString == moduleId }?.getAsJsonObject("headers")
            ?.entrySet()?.associate { (k, v) -> k to injectVariables(false, v.asString) }.orEmpty()

    /** Keeps what the video statement module returned. */
    fun updateVideoStatementData(state: WorkflowUIState.VideoStatement, data: HyperKycData.VideoStatementData) {
        hyperKycData.modules[state.tag] = gson.toJson(data)
    }
}
