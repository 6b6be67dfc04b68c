package co.belrabex.hyperkyc.ui

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.window.OnBackInvokedCallback
import co.belrabex.hyperkyc.ui.ApiRetryAction
import co.belrabex.hyperkyc.BaseActivity
import co.belrabex.hyperkyc.ButtonVisibilityUpdater
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.DynamicFormConfigLookup
import co.belrabex.hyperkyc.FragmentChecks
import co.belrabex.hyperkyc.HandleDocModuleFailureCoroutine
import co.belrabex.hyperkyc.HyperKycSession
import co.belrabex.hyperkyc.LogMessageFormatter
import co.belrabex.hyperkyc.LogTagPatterns
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.MainActivityChecks
import co.belrabex.hyperkyc.MainLayoutBinding
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.ui.nfc.NFCReaderFragment
import co.belrabex.hyperkyc.ui.nfc.NFCResultCallback
import com.google.gson.Gson
import java.util.Objects
import kotlinx.coroutines.launch
import logging.Logger

class HKMainActivity : BaseActivity() {
    private var errorShown: Boolean = false
    private var retryHandler: BackPressHandler? = null
    private lateinit var logTag: String
    private val binding by lazy { MainLayoutBinding.inflate(layoutInflater) }
    private var backCallback: OnBackInvokedCallback? = null

    private lateinit var controller: HyperKycSession
    private var config: DynamicFormConfigLookup? = null

    override fun onDestroy() {
        // OnBackInvokedDispatcher exists only from API 33, so older devices skip this step.
        // Clearing the field stops the same callback being unregistered twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
                backCallback = null
            }
        }

        // The controller is lateinit, and the activity can be destroyed before it is set. Reading
        // it unset would throw UninitializedPropertyAccessException, so the log call and WebView
        // teardown run only once it has been set.
        if (::controller.isInitialized) {
            val session = controller
            val level = Logger.Level.DEBUG
            val logger = Logger.instance()
            val builder = StringBuilder()
            // The tag is the caller's simple class name. If there is no caller, it falls back to
            // the canonical name, and then to "N/A" because canonicalName is null for local and
            // anonymous classes.
            val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
            var tag = element?.className?.substringAfterLast('.')
                ?: HyperKycSession::class.java.canonicalName ?: "N/A"
            // Every match of LogTagPatterns.pattern is removed from the tag before its length is
            // checked.
            val matcher = LogTagPatterns.pattern.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            // Before API 26, Android rejects log tags longer than 23 characters, so a 30-character
            // class name is cut to its first 23 characters there.
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            if (!LogUtils.log(builder, tag, " - destroyWebView() called ", logger, level)) {
                // The logger did not take the message: work out the fallback tag for in-house packages.
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isEnabled()) {
                    if (packageName.contains("co.belrabex")) {
                        val callerElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                        var fallbackTag = callerElement?.className?.substringAfterLast('.')
                            ?: HyperKycSession::class.java.canonicalName ?: "N/A"
                        val fallbackMatcher = LogTagPatterns.pattern.matcher(fallbackTag)
                        if (fallbackMatcher.find()) {
                            fallbackTag = fallbackMatcher.replaceAll("")
                        }
                        if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            fallbackTag.substring(0, 23)
                        }
                    }
                }
            }
            // The session's WebView is destroyed before super.onDestroy() returns, while the
            // activity still exists.
            session.webView.destroy()
        }
        super.onDestroy()
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        (supportFragmentManager.findFragmentByTag("nfcFragment") as? NFCReaderFragment)?.let { fragment ->
            intent?.let {
                // The previous read's attempt count, data and error are reset before the new tag
                // intent is parsed, so the new result is not mixed with the old one.
                fragment.readAttempt = -1
                fragment.readData = null
                fragment.readError = null
                // The UI is touched only when the fragment has a view and is attached. A detached
                // fragment skips the button update but still parses the intent.
                if (fragment.view != null && FragmentChecks.isAttached(fragment)) {
                    fragment.uiScope().launch(block = ButtonVisibilityUpdater(fragment, false, null))
                }
                // Any pending auto-finish is cancelled so it cannot close the screen during the
                // new read. Timer.purge then drops cancelled tasks from the timer's queue.
                fragment.autoFinishTask?.cancel()
                fragment.autoFinishTimer?.purge()
                val nfcReadCallback = NFCResultCallback(fragment)
                fragment.nfcAdapter.parseIntent(
                    intent,
                    fragment.config().authentication!!,
                    nfcReadCallback
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // State is persisted only when flowState is non-zero. At zero, nothing is saved.
        if (viewModel.flowState != 0) {
            viewModel.persistState(true, null, true)
        }
        super.onSaveInstanceState(outState)
    }

    // Body of the back-invoked callback.
    private fun onBackInvoked() {
        // Back gestures on API 33+ go through onBackPressed, so they get the same handling as the
        // back key.
        onBackPressed()
    }

    private fun handleAPIModuleFailure(apiFlowUIState: WorkflowUIState.ApiCall) {
        val level = Logger.Level.DEBUG
        val logger = Logger.instance()
        val builder = StringBuilder()
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = LogTagPatterns.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "handleAPIModuleFailure() called with: apiFlowUIState = $apiFlowUIState"
        // The builder receives the tag and " - " as a prefix before the message is logged.
        if (!LogUtils.log(builder.append(tag).append(" - "), message, " ", logger, level)) {
            // The logger did not take the message: work out the fallback tag for in-house packages.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    val callerElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    var fallbackTag = callerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = LogTagPatterns.pattern.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                    Objects.toString(apiFlowUIState)
                }
            }
        }
        // errorShown is set before the content is hidden and the error screen is shown with a
        // retry option. Retrying runs ApiRetryAction with the same apiFlowUIState.
        errorShown = true
        binding.flContent.visibility = View.GONE
        val networkErrorMessage = getNetworkErrorMessage2()
        showErrorScreen(
            canShowRetry = true,
            statusCode = 111,
            errorMsg = networkErrorMessage,
            onRetryClicked = ApiRetryAction(
                this,
                apiFlowUIState
            )
        )
    }

    private suspend fun checkWorkflowConfig() {
        val (isValid, errorMsg) = viewModel.validateConfig(hyperKycConfig)
        if (!isValid) {
            // An invalid config finishes the activity with error code 104 and the validator's
            // message. A valid config returns without any effect.
            finishWithResult(status = "error", errorCode = 104, errorMsg = errorMsg)
        }
    }

    /**
     * This is read from viewModel on every access, so it always matches the view model's instance.
     */
    private val gson: Gson
        get() = viewModel.gson

    override fun containerId(): Int = R.id.hk_main_activity_content

    // Shows the content again and finishes with the given error.
    private fun onErrorDismissed(errorCode: Int?, errorMsg: String?, view: View) {
        // This restores the content that handleAPIModuleFailure hid, before finishing with the
        // current hyperKycData.
        binding.flContent.visibility = View.VISIBLE
        finishWithResult(
            "error",
            viewModel.hyperKycData,
            errorCode,
            errorMsg,
            MainActivityChecks.isEnabled(this),
            MainActivityChecks.isEnabled(this)
        )
    }

    private fun finishWithError(errorMsg: String) {
        val level = Logger.Level.DEBUG
        val logger = Logger.instance()
        val builder = StringBuilder()
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = LogTagPatterns.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = LogMessageFormatter.concat("finishWithError() called with: errorMsg = ", errorMsg)
        if (!LogUtils.log(builder.append(tag).append(" - "), message, " ", logger, level)) {
            // The logger did not take the message: work out the fallback tag for in-house packages.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    val callerElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    var fallbackTag = callerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = LogTagPatterns.pattern.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                }
            }
        }
        // The isFinishing guard ensures that a second call while the activity is already finishing
        // sends no further result.
        if (!isFinishing) finishWithResult(
            status = "error",
            hyperKycData = null,
            errorCode = 102,
            errorMsg = errorMsg,
            isCancelled = false
        )
    }

    private fun handleDocModuleFailure(docFlowUIState: WorkflowUIState.DocCapture) {
        val level = Logger.Level.DEBUG
        val logger = Logger.instance()
        val builder = StringBuilder()
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = LogTagPatterns.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "handleDocModuleFailure() called with docFlowUIState = $docFlowUIState"
        if (!LogUtils.log(builder.append(tag).append(" - "), message, " ", logger, level)) {
            // The logger did not take the message: work out the fallback tag for in-house packages.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    val callerElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    var fallbackTag = callerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = LogTagPatterns.pattern.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                    Objects.toString(docFlowUIState)
                }
            }
        }
        // Recovery is delegated to the shared failure handler with a coroutine bound to this
        // activity and the failed doc state.
        handleModuleFailure2(HandleDocModuleFailureCoroutine(this, docFlowUIState, null))
    }
}
