package co.belrabex.hyperkyc.ui

import android.app.Application
import android.content.Intent
import android.os.Build
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.window.OnBackInvokedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.BaseActivity
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.DynamicFormConfigLookup
import co.belrabex.hyperkyc.HKWebViewFragment
import co.belrabex.hyperkyc.HVErrorException
import co.belrabex.hyperkyc.HVSessionRecorder
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.RecordingReviewFragment
import co.belrabex.hyperkyc.ReviewCallback
import co.belrabex.hyperkyc.StackTraceUtils
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.models.result.HyperKycError
import co.belrabex.hyperkyc.runSuspended
import co.belrabex.hyperkyc.showFragment
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.updateWebviewData2
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVError
import java.io.File
import java.util.Objects
import logging.Logger

internal class HKMainActivity : BaseActivity() {

    private lateinit var LOG_TAG: String

    private val mainVM by viewModels<HyperKycViewModel>()

    private var retryHandler: BackPressHandler? = null

    private var config: DynamicFormConfigLookup? = null

    private var backCallback: OnBackInvokedCallback? = null

    private lateinit var activityLauncher: ActivityResultLauncher<Intent>

    companion object {

        fun stopSessionFlow2(
            activity: HKMainActivity,
            stopSessionFlowUiState: WorkflowUIState.StopSessionRecording
        ): Unit = activity.run {
            val logLevel = Logger.Level.DEBUG
            val hyperLogger = Logger.getInstance()
            val logBuilder = StringBuilder()
            // Log tag: simple name of the calling class
            var logTag = (StackTraceUtils.callerFrame("Throwable().stackTrace") as StackTraceElement?)
                ?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val tagMatcher = AnonymousSuffixPattern.pattern.matcher(logTag)
            if (tagMatcher.find()) {
                logTag = tagMatcher.replaceAll("")
            }
            // Log tags are limited to 23 characters before API 26
            if (logTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                logTag = logTag.substring(0, 23)
            }
            if (!LogUtils.appendAndLog(
                    logBuilder.append(logTag).append(" - "),
                    "stopSessionFlow() called with: stopSessionFlowUiState = $stopSessionFlowUiState",
                    " ",
                    hyperLogger,
                    logLevel
                )
            ) {
                // Package name of the host app, looked up without a Context
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                    var debugTag = (StackTraceUtils.callerFrame("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugMatcher = AnonymousSuffixPattern.pattern.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                    Objects.toString(stopSessionFlowUiState)
                }
            }
            val uploadUrl = HVSessionRecorder.Session.instance().uploadUrl
            // This holds the session's filePath, and it is passed on as the recording's file path.
            val clientTransactionId = HVSessionRecorder.Session.instance().filePath
            // Branch order matters. The review screen wins over upload, and upload wins over
            // completing locally, even when uploading is enabled.
            when {
                stopSessionFlowUiState.showRecordingReview -> showFragment(
                    RecordingReviewFragment(stopSessionFlowUiState),
                    bundleOf(
                        "textConfigs" to (stopSessionFlowUiState.textConfigs?.toMap() ?: emptyMap()),
                        "uploadUrl" to uploadUrl,
                        "filePath" to clientTransactionId,
                        "showBackButton" to stopSessionFlowUiState.showBackButton
                    )
                )

                HVSessionRecorder.Session.instance().uploadEnabled -> uploadRecording(
                    stopSessionFlowUiState,
                    mainVM.getCurrentModuleId(),
                    uploadUrl,
                    clientTransactionId,
                    null
                )

                else -> {
                    completeRecording(
                        stopSessionFlowUiState,
                        clientTransactionId,
                        "yes"
                    )
                    // The review callback is registered only after completeRecording has been
                    // called, and only on the path without review or upload.
                    HVSessionRecorder.Session.instance().addCallback(
                        ReviewCallback(this)
                    )
                }
            }
        }

        suspend fun openWebView(
            activity: HKMainActivity,
            it: WorkflowUIState.WebView
        ): Unit = activity.run {

            // The soft input mode is set before branching, so both the browser and the fragment
            // path resize for the keyboard.
            window.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)

            if (it.openInAppBrowser) {
                val intent = Intent(this, HKBrowserActivity::class.java)
                intent.putExtra("data", it.data)
                intent.putExtra("url", it.url)
                intent.putExtra("moduleId", it.tag)
                runCatching {
                    // When the data source is enabled, the state saved under this module's tag is
                    // used instead of opening the browser. The flag is cleared before the restore,
                    // so a later call here launches the browser.
                    if (mainVM.dataSource.enabled) {
                        mainVM.dataSource.enabled = false
                        val dataSource = mainVM.dataSource
                        val tag = it.tag
                        // A restored state that is not WebviewData throws ClassCastException
                        // inside runCatching and is reported as error 104 below.
                        val webData =
                            runSuspended { dataSource.retrieveState(tag) } as HyperKycData.WebviewData
                        mainVM.updateWebviewData2(it.tag, webData)
                        // A restored result without rawData counts as not completed, so the flow
                        // goes back instead of forward.
                        if (webData.rawData != null) {
                            mainVM.flowForward2()
                        } else onBackPressed()
                    } else activityLauncher.launch(intent)
                }.onFailure { exception ->
                    var errCode = 104
                    var errMsg: String? = null
                    // The failure is stored under the module tag before the exception is
                    // inspected, so it is saved even when error code 3 returns early below.
                    mainVM.dataSource.storeState(
                        HKStateData(HVError(104, exception.message)),
                        it.tag,
                        isDestroyed
                    )

                    if (exception is HVErrorException) {
                        val error = exception.error
                        // Error code 3 returns to the document capture flow and shows no error
                        // screen.
                        if (error != null && error.errorCode == 3) {
                            mainVM.handleDocCaptureFlowBack2()
                            return@run
                        }
                        if (error != null) {
                            errMsg = error.errorMessage
                            // The code is passed through mapIfRequired, so the code shown can
                            // differ from the one stored above as 104.
                            errCode = HyperKycError.mapIfRequired(error.errorCode)
                        }
                    }
                    showError(
                        "error",
                        errorCode = errCode,
                        errorMessage = errMsg ?: exception.message
                    )
                }
            } else showFragment(
                HKWebViewFragment(),
                bundleOf(
                    "moduleId" to it.tag,
                    "subType" to it.subType,
                    "url" to it.url,
                    "data" to it.data,
                    "showBackButton" to it.showBackButton,
                    "reloadOnRedirectFailure" to it.reloadOnRedirectFailure,
                    "textConfigs" to (it.textConfigs?.toMap() ?: emptyMap()),
                )
            )
        }

        fun validateInputs2(
            activity: HKMainActivity,
            config: WorkflowConfig
        ): Boolean = activity.run {
            val logLevel = Logger.Level.DEBUG
            val hyperLogger = Logger.getInstance()
            val logBuilder = StringBuilder()
            // Log tag: simple name of the calling class
            var logTag = (StackTraceUtils.callerFrame("Throwable().stackTrace") as StackTraceElement?)
                ?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val tagMatcher = AnonymousSuffixPattern.pattern.matcher(logTag)
            if (tagMatcher.find()) {
                logTag = tagMatcher.replaceAll("")
            }
            // Log tags are limited to 23 characters before API 26
            if (logTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                logTag = logTag.substring(0, 23)
            }
            if (!LogUtils.appendAndLog(
                    logBuilder.append(logTag).append(" - "),
                    "validateInputs() called with: config = $config",
                    " ",
                    hyperLogger,
                    logLevel
                )
            ) {
                // Package name of the host app, looked up without a Context
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                    var debugTag = (StackTraceUtils.callerFrame("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugMatcher = AnonymousSuffixPattern.pattern.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                    Objects.toString(config)
                }
            }

            // Every required key missing from the inputs is reported in one message before any
            // type is checked. For example, missing "a" and "b" gives "a, b not found in inputs".
            val keysRequired = config.properties?.inputsRequired?.keys
            val missingKeys = arrayListOf<String>().apply {
                keysRequired?.forEach {
                    if (!hyperKycConfig.inputs.keys.contains(it)) this.add(it)
                }
            }
            if (missingKeys.isNotEmpty()) {
                finishWithError2(activity, "${missingKeys.joinToString()} not found in inputs")
                return false
            }
            config.properties?.inputsRequired?.forEach { (key, type ) ->

                val inputValue = hyperKycConfig.inputs[key]
                // String and null values are checked against the declared type. A Number is valid
                // only for "number", a Boolean only for "boolean", and any other value type
                // passes.
                val isValid = when (inputValue) {
                    // A null value fails "string" as blank. For "image" it makes the non-null
                    // assertion throw, and the result is the "does not exist" error.
                    null, is String -> when (type) {
                        "string" -> (inputValue as CharSequence?).isNullOrBlank().not()
                        "number" -> false
                        "boolean" -> false
                        "image" -> runCatching { File(inputValue!! as String).exists() }.onFailure {
                            // A SecurityException gets its own permission message and returns
                            // before the existence check reports a missing file.
                            if (it is SecurityException) {
                                finishWithError2(activity, "File $inputValue is not accessible, please ensure necessary permissions are granted")
                                return false
                            }
                        }.getOrDefault(false).also {
                            if (!it) {
                                finishWithError2(activity, "File $inputValue does not exist")
                                return false
                            }
                        }
                        else -> TODO("Unsupported type: $type")
                    }

                    is Number -> type == "number"
                    is Boolean -> type == "boolean"
                    else -> true
                }
                // Validation stops at the first invalid key, so at most one type error is reported
                // per call.
                if (!isValid) {
                    finishWithError2(activity, "value \"$inputValue\" for key \"$key\" is not of the expected type \"$type\"")
                    return false
                }
            }
            return true
        }
    }
}
