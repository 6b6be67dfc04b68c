package co.belrabex.hyperkyc.webCore.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ActivityCounterLambda
import co.belrabex.hyperkyc.ActivityResumeLambda
import co.belrabex.hyperkyc.BackPressCallback
import co.belrabex.hyperkyc.BaseActivity
import co.belrabex.hyperkyc.HyperKycSession
import co.belrabex.hyperkyc.MapResultHandler
import co.belrabex.hyperkyc.SecureFlagAction
import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import co.belrabex.hyperkyc.processFullResponse
import co.belrabex.hyperkyc.registerActivityCallbacks
import co.belrabex.hyperkyc.HVErrorException
import co.belrabex.hyperkyc.InitWebSdkCallback
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.finishWithResult2
import co.belrabex.hyperkyc.StartBarcodeFlowContinuation
import co.belrabex.hyperkyc.StartBarcodeFlowCoroutine2
import co.belrabex.hyperkyc.StartDocFlowSuspend
import co.belrabex.hyperkyc.StartFaceFlowContinuation
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.UIConfigProvider
import co.belrabex.hyperkyc.LowMemoryStateHandler
import co.belrabex.hyperkyc.UriNameResolver
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.data.network.fetchWorkflowConfigBody
import co.belrabex.hyperkyc.ui.HKBrowserActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.ui.HyperKycViewModel
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import co.belrabex.hyperkyc.ui.nfc.WebCoreNFCReaderFragment
import androidx.activity.viewModels
import kotlinx.coroutines.flow.lastOrNull
import co.belrabex.hyperkyc.utils.WebViewPermissionHandler
import co.belrabex.hyperkyc.webCore.models.BarcodeNativeResponse
import co.belrabex.hyperkyc.webCore.models.DocumentNativeResponse
import co.belrabex.hyperkyc.webCore.models.FaceNativeResponse
import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse
import co.belrabex.hypersnapsdk.HyperSnapSDK
import co.belrabex.hypersnapsdk.objects.HVError
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * The web-core workflow. Started by Intent like `HKMainActivity` (a `HyperKycConfig` under
 * `HyperKycConfig.EXTRA`), it loads the workflow from the workflow server and shows the web-core
 * page of the assets (`web_core/`) with it. The page drives the modules through the bridge
 * `window.HyperKYCNative`; native answers reach it as `HyperKYCModule.onNativeResponse(json)`.
 * The result goes back to the caller as `HKMainActivity`'s does.
 */
class HKWebCoreActivity : BaseActivity() {

    /** What [getStateComponent] hands to the state-saving pieces. */
    class StateComponent(val stateHandler: LowMemoryStateHandler)

    private val gson = Gson()
    internal val webCoreVM: WebCoreViewModel by ViewModelLazy(
        WebCoreViewModel::class, ViewModelStoreProvider(this), DefaultViewModelFactoryProvider(this),
        CreationExtrasProvider(this)
    )
    private val remoteConfigVM: HyperKycViewModel by viewModels()
    private val stateHolder by lazy { StateComponent(LowMemoryStateHandler(filesDir)) }
    private val container by lazy { FrameLayout(this).apply { id = View.generateViewId() } }
    private lateinit var permissionHandler: WebViewPermissionHandler

    var webView: WebView? = null

    /** Set once the page's web core has run its init script. */
    var webSdkReady = false
        private set

    /** Back goes to the page once its web SDK runs. */
    private val backPressCallback = BackPressCallback(HyperKycSession.instance)

    fun setWebSdkInitialized(initialized: Boolean) {
        webSdkReady = initialized
        backPressCallback.isEnabled = initialized
    }

    override val contentView: View by lazy { FrameLayout(this) }

    override fun containerId(): Int = container.id

    override fun getInsetContentId(): Int = contentView.id

    override fun getInsetView(): View = contentView

    fun viewModel(): WebCoreViewModel = webCoreVM

    fun getStateComponent(): StateComponent = stateHolder

    /** The views native fragments reach: the page's background and the module container. */
    inner class Binding {
        val backgroundView: View get() = contentView
        val flContent: FrameLayout get() = container
    }
    val binding = Binding()
    fun binding(): Binding = binding
    var backgroundLayer: View? = null
    internal lateinit var target: co.belrabex.hyperkyc.BackgroundImageTarget

    /** Activities opened over the web core and still open; set once the last of them has closed. */
    var activityCount = 0
    var isOnDoneCalled = false

    /** Activities over the web core that came to the front, and whether the web core was in front before. */
    var numResumed = 0
    var resumed = false

    /**
     * The page's full response (its `onDone`: `status`, each module's `data` by id, `errorCode`, `errorMessage`);
     * the result waits for the native screens over it.
     */
    var doneResponse: JSONObject? = null
    val doneStatus: String? get() = doneResponse?.optString("status")

    /** The native screens over the web core have all closed: [action] runs on it. */
    fun onDone(action: (HKWebCoreActivity) -> Unit) = action(this)

    /** Hands the page's outcome to [onResult] (null while not done), then returns it once no native screen is open. */
    fun navigateToSuccessIfTasksDone(onResult: (Map<String, Any>?) -> Unit) {
        val status = doneStatus
        onResult(status?.let { mapOf("status" to it, "journeyId" to webCoreVM.journeyId) })
        if (status != null && activityCount == 0) processFullResponse()
    }

    fun interface ResultHandler { fun handleResult(result: HyperKycResult) }

    /** Returns a result to the caller through [finishWithResult2]. */
    fun getResultHandler() = ResultHandler { finishWithResult2(it.status, it.errorCode, it.errorMessage, it.extras) }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    /** Back from another app (the settings that "Allow" opened): a permission still pending is asked again. */
    override fun onRestart() {
        super.onRestart()
        permissionHandler.retryPendingPermissionRequest()
    }

    /** A tag intent goes to the NFC reader on screen. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        (supportFragmentManager.findFragmentByTag("nfcFragment") as? WebCoreNFCReaderFragment)?.onTagIntent(intent)
    }

    /** Closes the native module shown over the page and answers the page with [response]. */
    fun close(response: WebViewNativeResponse) {
        supportFragmentManager.findFragmentById(containerId())?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
        sendResponse(response)
    }

    /** The in-app browser's answer: its link, a close when cancelled, or its error. */
    private val browserLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val moduleId = result.data?.getStringExtra("moduleId") ?: ""
        lifecycleScope.launch {
            when (result.resultCode) {
                RESULT_OK -> {
                    val url = result.data?.getStringExtra("response")
                    BrowserLaunchWebviewState(this@HKWebCoreActivity, url, moduleId).run(this)
                    BrowserLaunchResponse(this@HKWebCoreActivity, url).send(this)
                }
                RESULT_CANCELED -> {
                    BrowserLaunchErrorState(this@HKWebCoreActivity, moduleId).run(this)
                    BrowserLaunchClose(this@HKWebCoreActivity).close(this)
                }
                else -> BrowserErrorHandler(
                    this@HKWebCoreActivity,
                    HVErrorException(HVError(104, result.data?.getStringExtra("error")), null)
                ).handle(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webCoreVM.activityState().isActivityRecreated = savedInstanceState != null
        val view = WebView(this)
        webView = view
        HyperKycSession.instance.webView = view
        onBackPressedDispatcher.addCallback(this, backPressCallback)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.addJavascriptInterface(Bridge(), "HyperKYCNative")
        view.webViewClient = object : WebViewClient() {
            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                lifecycleScope.launch { RenderProcessGoneReloader(this@HKWebCoreActivity).reload(this) }
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                lifecycleScope.launch { InitWebSdkCallback(this@HKWebCoreActivity).initWebSdk() }
            }
        }
        (contentView as FrameLayout).apply { addView(view); addView(container) }
        setContentView(contentView)
        permissionHandler = WebViewPermissionHandler(this, this, view, true)
        webCoreVM.kycConfig = hyperKycConfig
        webCoreVM.stateHandler = stateHolder.stateHandler
        lifecycleScope.launch {
            val json = webCoreVM.workflowJson ?: runCatching {
                val config = hyperKycConfig
                gson.toJson(fetchWorkflowConfigBody(config.appId ?: "", config.workflowId ?: "", cacheDir, ""))
            }.getOrElse { return@launch finishWithResult("error", errorCode = 104, errorMsg = it.message) }
            webCoreVM.workflowJson = json
            val secure = runCatching { gson.fromJson(json, JsonObject::class.java).getAsJsonObject("properties")?.get("secure")?.asBoolean }.getOrNull() == true
            registerActivityCallbacks(this@HKWebCoreActivity, { activityCount++; SecureFlagAction(this@HKWebCoreActivity, secure)(it) },
                ActivityResumeLambda(this@HKWebCoreActivity), ActivityCounterLambda(this@HKWebCoreActivity))
            // The remote config the loader handed on, else the one the view model loads now.
            val remoteConfig = intent.getSerializableExtra(HKConfigLoadingActivity.EXTRA_REMOTE_CONFIG) as? HSRemoteConfig
                ?: (remoteConfigVM.fetchWorkflowRemoteConfigAsync(hyperKycConfig, false).lastOrNull() as? NetworkUIState.Success)?.data
                ?: HSRemoteConfig()
            view.loadDataWithBaseURL(
                "https://android_asset/web_core",
                UriNameResolver.buildHtml(assets, remoteConfig, ""), "text/html", "UTF-8", null
            )
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    /** Ends the web-core workflow through [finishWithResult2], with the modules' data as its extras. */
    override fun finishWithResult(
        status: String, hyperKycData: HyperKycData?, errorCode: Int?, errorMsg: String?,
        performReviewFinish: Boolean, performStatePush: Boolean
    ) = finishWithResult2(status, errorCode, errorMsg, hyperKycData?.modules)

    /** Sends [response] to the page as `HyperKYCModule.onNativeResponse(json)`. */
    fun sendResponse(response: WebViewNativeResponse) = answerPage(response)

    private fun answerPage(response: Any) {
        webView?.evaluateJavascript("window.HyperKYCModule.onNativeResponse(${gson.toJson(response)})", null)
    }

    /** Sends a barcode module's answer to the page, as [sendResponse] does. */
    fun sendBarcodeResponse(response: BarcodeNativeResponse) = answerPage(response)

    fun mainViewModel(): WebCoreViewModel = webCoreVM

    fun hyperKycConfig(): HyperKycConfig = hyperKycConfig

    /** Sends a document or face module's answer to the page, as [sendResponse] does. */
    fun sendDocumentResponse(response: DocumentNativeResponse) = answerPage(response)

    fun sendFaceNativeResponse(response: FaceNativeResponse) = answerPage(response)

    /** Captures the document or face of [capture]'s module and answers the page. */
    suspend fun startDocCapture(capture: WorkflowUIState.DocCapture) {
        coroutineScope { val scope = this; with(StartDocFlowSuspend) { scope.run(this@HKWebCoreActivity, capture) } }
    }

    suspend fun startFaceCapture(capture: WorkflowUIState.FaceCapture) {
        coroutineScope { StartFaceFlowContinuation(this@HKWebCoreActivity, capture)(this) }
    }

    /** Starts the HyperSnap SDK for a native capture module when it isn't yet. */
    fun prepareNativeModule() {
        if (!HyperSnapSDK.isInitialised()) UIConfigProvider.initSdk(applicationContext, hyperKycConfig, hyperKycConfig.useLocation)
    }

    /** Scans the barcode of [capture]'s module and answers the page. */
    suspend fun startBarcodeCapture(capture: WorkflowUIState.BarcodeCapture) {
        suspendCoroutineUninterceptedOrReturn<Any?> { `access$startBarcodeFlow`(this, capture, it) }
    }

    /** Opens a web-view module in the in-app browser. */
    fun openInAppBrowser(view: WorkflowUIState.WebView) {
        browserLauncher.launch(
            Intent(this, HKBrowserActivity::class.java)
                .putExtra("data", view.data).putExtra("url", view.url).putExtra("moduleId", view.tag)
        )
    }

    /** A module the page asks for, as the native screen that runs it; null for other types. */
    private fun uiStateOf(module: JsonObject): WorkflowUIState? {
        val id = module.get("id")?.asString ?: ""
        fun flag(name: String) = module.get(name)?.asBoolean ?: false
        return when (module.get("type")?.asString) {
            "webview" -> WorkflowUIState.WebView(
                id, module.get("subType")?.asString, module.get("url")?.asString ?: "",
                module.get("data")?.asString, flag("openInAppBrowser"), flag("showBackButton"),
                flag("reloadOnRedirectFailure"), null, flag("showCloseIcon"), flag("hideTopBar")
            )
            "nfc" -> WorkflowUIState.NFCReader(id, flag("showInstruction"))
            "barcode" -> WorkflowUIState.BarcodeCapture(id)
            "document", "face" -> {
                val url = module.get("url")?.asString
                val codes = module.getAsJsonArray("allowedStatusCodes")?.map { it.asInt } ?: listOf(200)
                if (module.get("type").asString == "face") WorkflowUIState.FaceCapture(id, url, codes)
                else WorkflowUIState.DocCapture(id, module.get("side")?.asString ?: "front", url, codes)
            }
            else -> null
        }
    }

    /** What the page calls, as `window.HyperKYCNative`; each call is handled on the main thread. */
    inner class Bridge {
        @JavascriptInterface
        fun startModule(moduleJson: String) = runOnUiThread {
            val module = gson.fromJson(moduleJson, JsonObject::class.java)
            lifecycleScope.launch {
                when (val state = uiStateOf(module)) {
                    is WorkflowUIState.WebView -> WebViewHandler(this@HKWebCoreActivity, state).invoke()
                    is WorkflowUIState.NFCReader -> NfcReaderHandler(this@HKWebCoreActivity, state).invoke()
                    is WorkflowUIState.BarcodeCapture -> BarcodeCaptureHandler(this@HKWebCoreActivity, state).invoke()
                    is WorkflowUIState.DocCapture -> DocCaptureHandler(this@HKWebCoreActivity, state).invoke()
                    is WorkflowUIState.FaceCapture -> FaceCaptureHandler(this@HKWebCoreActivity, state).invoke()
                    else -> sendResponse(WebViewNativeResponse(errorCode = 104, errorMessage = "Unsupported module: ${module.get("type")}"))
                }
            }
        }

        @JavascriptInterface
        fun setAndRequestPermission(permission: String, textConfigJson: String) = runOnUiThread {
            permissionHandler.setAndRequestPermission(permission, textConfigJson)
        }

        @JavascriptInterface
        fun dispatchEvent(eventJson: String) = runOnUiThread {
            lifecycleScope.launch { DispatchEventHandler(JSONObject(eventJson)).invoke() }
        }

        @JavascriptInterface
        fun onDone(responseJson: String) = runOnUiThread {
            doneResponse = JSONObject(responseJson)
            navigateToSuccessIfTasksDone(MapResultHandler)
        }
    }

    companion object {
        /**
         * startBarcodeFlow with its continuation: a [StartBarcodeFlowContinuation] marked as resumed
         * (null [capture]) gives the finished flow's result, else the flow starts for [capture].
         */
        @JvmStatic
        fun `access$startBarcodeFlow`(activity: HKWebCoreActivity, capture: WorkflowUIState.BarcodeCapture?, completion: Continuation<*>): Any? {
            if (completion is StartBarcodeFlowContinuation && completion.label and Int.MIN_VALUE != 0) return completion.result
            val flow: suspend () -> Result<Unit> = { coroutineScope { StartBarcodeFlowCoroutine2(activity, capture!!)(this) } }
            return flow.startCoroutineUninterceptedOrReturn(StartBarcodeFlowContinuation(activity, completion))
        }

        /** The code and message a failure is answered with; null when it carries no error. */
        @JvmStatic
        fun resolveError(activity: HKWebCoreActivity, throwable: Throwable): Pair<Int, String?>? =
            if (throwable is HVErrorException) throwable.hvError?.let { it.errorCode to it.errorMessage }
            else 104 to throwable.message
    }
}
