package co.belrabex.hyperkyc.ui

import android.app.Application
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.window.OnBackInvokedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import co.belrabex.hyperkyc.CoroutineRunner
import co.belrabex.hyperkyc.StartBarcodeFlowCoroutine
import co.belrabex.hyperkyc.BaseActivity
import co.belrabex.hyperkyc.HyperKycSession
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.MainLayoutBinding
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.UIConfigProvider
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import java.util.Objects
import kotlinx.coroutines.launch
import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.DebugFlags
import app.logging.Logger
import kotlinx.coroutines.Dispatchers
import android.content.res.Configuration
import android.os.Bundle
import co.belrabex.hyperkyc.ActivityInitCoroutine
import co.belrabex.hyperkyc.startDocFlowContinuation
import co.belrabex.hyperkyc.StartDocFlowContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.SecureFlagSetter
import co.belrabex.hyperkyc.MainActivityCallback
import co.belrabex.hyperkyc.MainActivityListener
import co.belrabex.hyperkyc.prepareActivity
import co.belrabex.hyperkyc.registerActivityCallbacks
import co.belrabex.hyperkyc.setSecureFlag
import co.belrabex.hypersnapsdk.HyperSnapSDK
import kotlinx.coroutines.coroutineScope
import co.belrabex.hyperkyc.ButtonVisibilityUpdater
import co.belrabex.hyperkyc.FragmentChecks
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.ui.nfc.NFCReaderFragment
import co.belrabex.hyperkyc.ui.nfc.NFCResultCallback
import com.google.gson.Gson
import androidx.core.os.bundleOf
import co.belrabex.hyperkyc.NFCInstructionFragment
import co.belrabex.hypersnapsdk.objects.ExternalConfigs
import co.belrabex.hypersnapsdk.objects.SentryConfig
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import androidx.activity.viewModels
import co.belrabex.hyperkyc.HKWebViewFragment
import co.belrabex.hyperkyc.HVErrorException
import co.belrabex.hyperkyc.HVSessionRecorder
import co.belrabex.hyperkyc.RecordingReviewFragment
import co.belrabex.hyperkyc.ReviewCallback
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import co.belrabex.hyperkyc.data.models.result.HyperKycError
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVError
import java.io.File
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import co.belrabex.hyperkyc.load
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import okhttp3.Response
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import kotlin.jvm.internal.Ref
import co.belrabex.hyperkyc.ActivityStateUtils
import co.belrabex.hyperkyc.asStringOrNull
import co.belrabex.hyperkyc.forEachView
import co.belrabex.hyperkyc.valueFor
import kotlinx.coroutines.Job
import androidx.activity.result.ActivityResult

/**
 * Main activity. It logs its lifecycle calls, applies the secure flag when the workflow asks for
 * it, registers callbacks, restores state after recreation and starts SDK setup.
 * Hosts the main flow. It logs each entry point at debug level and ends the session through
 * finishWithResult on bridge errors.
 */
internal class HKMainActivity : BaseActivity() {

    /**
     * Kept so onDestroy can unregister the same callback instance that was registered on API 33
     * and above; it stays null on older versions and after onDestroy clears it.
     */
    private var onBackInvokedCallback: OnBackInvokedCallback? = null
    /**
     * Set from outside this class; onDestroy checks isInitialized before touching it, because
     * reading a lateinit property that was never assigned throws.
     */
    lateinit var hyperKycSession: HyperKycSession

    private var isFlowInProgress: Boolean = false

    private val facePreviewTag: String = "hvFacePreview"

    // Binds the views of hk_activity_main, failing on the first required view that is missing
    val binding: MainLayoutBinding by lazy {
        // Inflated with no parent and attachToRoot false, so the returned view is the layout's own
        // root; onCreate attaches it through setContentView(binding.root), which is also the first
        // read of this lazy value.
        val view = layoutInflater.inflate(R.layout.hk_activity_main, null, false)
        val rootLayout = view as ConstraintLayout
        // missingId holds the id being checked, so when a lookup returns null the exception below
        // names exactly that view; checks run cancel, retry, content frame, loader, then title.
        var missingId = R.id.btnCancel
        val btnCancel = ViewBindings.findChildViewById<MaterialButton>(view, missingId)
        if (btnCancel != null) {
            missingId = R.id.btnRetry
            val btnRetry = ViewBindings.findChildViewById<MaterialButton>(view, missingId)
            if (btnRetry != null) {
                missingId = R.id.flContent
                val flContent = ViewBindings.findChildViewById<FrameLayout>(view, missingId)
                if (flContent != null) {
                    missingId = R.id.lavLoader
                    val lavLoader = ViewBindings.findChildViewById<LottieAnimationView>(view, missingId)
                    if (lavLoader != null) {
                        missingId = R.id.tvRetryTitle
                        val tvRetryTitle = ViewBindings.findChildViewById<MaterialTextView>(view, missingId)
                        if (tvRetryTitle != null) {
                            // Reached only when all five child lookups succeeded; the root
                            // ConstraintLayout is passed for both of the first two constructor
                            // arguments, followed by the found views in check order.
                            return@lazy MainLayoutBinding(
                                rootLayout,
                                rootLayout,
                                btnCancel,
                                btnRetry,
                                flContent,
                                lavLoader,
                                tvRetryTitle
                            )
                        }
                    }
                }
            }
        }
        // getResourceName gives the full "package:id/name" form, so the exception message
        // identifies the missing resource, for example the btnRetry entry when the retry button is
        // absent.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Set to true by handleAPIModuleFailure, handleModuleFailure, handleCustomApiExceptions,
     * showJsonExceptionRetry, and showRetry when show is true; the retry actions of
     * handleModuleFailure and handleCustomApiExceptions and the cancel path of retryFT clear it
     * again, each only while the activity is active.
     */
    private var isErrorShown: Boolean = false
    private var attemptCount: Int = 1

    private var isBackPressBlocked: Boolean = false
    /**
     * Registered while the activity is being constructed, because the Activity Result API requires
     * registration before the activity reaches STARTED; openWebView launches HKBrowserActivity
     * through it, and every result comes back to onWebviewResult.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onWebviewResult(result)
        }

    private var requestCount: Int = 0
    /**
     * Holds the latest job from updateEndState; each call cancels the previous one first, so at
     * most one pending fail action from that method is alive at a time.
     */
    private var pendingJob: Job? = null
    var hasStarted: Boolean = false
    /**
     * When true, onBackPressed returns right after its first log line, so neither the back
     * dispatcher callbacks nor the user_cancelled finish run.
     */
    var ignoreBackPress: Boolean = false
    var containerViewId: Int = 0
    var hasFinished: Boolean = false

    /**
     * Scoped to the activity through viewModels, so the same instance outlives
     * configuration-change recreation and keeps flowState, uiConfigState and the pending webview
     * state across it.
     */
    val viewModel by viewModels<HyperKycViewModel>()

    /**
     * loadBackgroundImage replaces this on every call; keeping it in a field gives the Picasso
     * Target a strong reference, since Picasso holds targets only weakly and a local one could be
     * collected before a callback arrives.
     */
    lateinit var target: Target
    /**
     * Shared by showRetry, showJsonExceptionRetry and onJsonExceptionRetryClicked, so taps on
     * different retry screens add to the same count; once it reaches 3 the cancel button is shown,
     * and only a showRetry tap with show false resets it to 0.
     */
    var retryCount = 0


    /**
     * Looked up on every read and asserted non-null, so reading it before setContentView in
     * onCreate throws a NullPointerException.
     */
    override val contentView: View
        get() = findViewById<View>(R.id.HKMainActivityContent)!!

    /**
     * Returns the same id that contentView looks up, so both name one view.
     */
    override fun getInsetContentId(): Int = R.id.HKMainActivityContent

    /** The UI config the workflow loaded (loadUIConfigs). */
    var uiColorConfigData = co.belrabex.hyperkyc.DynamicFormConfigLookup()

    /**
     * Logs the call, then advances the workflow through viewModel.
     */
    fun flowForwardOrFinish() {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val logBuilder = StringBuilder()
        // Each log call in this class takes the caller frame from StackTraceUtil and keeps the
        // text after the last dot of its class name; with no frame it falls back to this class's
        // canonical name, and to "N/A" when that is null too. Example: a frame class "a.b.Foo"
        // gives the tag "Foo".
        val callerElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = callerElement?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        // find() tests for at least one match before replaceAll runs, so a tag with no match keeps
        // its original string unchanged.
        val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        // Log tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            // Example: a 30-character tag on API 25 keeps only its first 23 characters; on API 26
            // and later all 30 are kept.
            tag = tag.substring(0, 23)
        }
        // The tag goes in as the text and the message as the suffix, with an empty builder; other
        // calls in this class pass the same pieces with the tag already appended to the builder
        // instead. The Boolean result only decides whether the block below runs.
        if (!LogUtils.appendAndLog(logBuilder, tag, " - flowForwardOrFinish() called ", logger, level)) {
            // Resolve the host app's package name via reflection
            val appPackageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled()) {
                if (appPackageName.contains("co.belrabex")) {
                    val debugCallerElement =
                        StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    var debugTag = debugCallerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugTagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                    if (debugTagMatcher.find()) {
                        debugTag = debugTagMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag = debugTag.substring(0, 23)
                    }
                }
            }
        }
        // The choice of the next module, or the end of the flow, is left to viewModel.flowForward;
        // everything above only produces the log line.
        viewModel.flowForward()
    }

    /**
     * updateEndState is called with isLoading true, so the job it launches never runs the empty
     * fail action; the visible effect of this call is cancelling whatever job an earlier
     * updateEndState left pending.
     */
    fun endFlow() {
        updateEndState(true, null, false) {}
    }

    /**
     * Shows a retry screen in place of the content instead of ending the flow at once; the base
     * class's retryFT runs only when the onCancel callback given to showErrorRetry fires while the
     * activity is still active.
     */
    override fun retryFT(
        status: String,
        data: HyperKycData?,
        errorCode: Int?,
        errorMessage: String?,
        performReviewFinish: Boolean,
        performStatePush: Boolean
    ) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val logBuilder = StringBuilder()
        val callerElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = callerElement?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        // Log tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val prefixedBuilder = logBuilder.append(tag).append(" - ")
        val logMessage = "retryFT() called with: status = $status, data = $data, errorCode = $errorCode, errorMessage = $errorMessage, performReviewFinish = $performReviewFinish, performStatePush = $performStatePush"
        if (!LogUtils.appendAndLog(prefixedBuilder, logMessage, " ", logger, level)) {
            // Resolve the host app's package name via reflection
            val appPackageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled()) {
                if (appPackageName.contains("co.belrabex")) {
                    val debugCallerElement =
                        StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    var debugTag = debugCallerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugTagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                    if (debugTagMatcher.find()) {
                        debugTag = debugTagMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag = debugTag.substring(0, 23)
                    }
                    Objects.toString(data)
                }
            }
        }
        // The content is hidden for as long as the error screen is up; it is made visible again
        // only on the cancel path below.
        binding.flContent.visibility = View.GONE
        // The screen is shown with code 111; a null errorMessage is replaced by the
        // hk_api_error_message string resource.
        showErrorRetry(
            true,
            111,
            errorMessage = errorMessage ?: getString(R.string.hk_api_error_message),
            onCancel = {
                if (ActivityStateUtils.isActive(this@HKMainActivity)) {
                    lifecycleScope.launch {
                        // super@HKMainActivity targets the base class implementation; calling
                        // retryFT plainly here would re-enter this override and show the retry
                        // screen again instead of finishing.
                        super@HKMainActivity.retryFT(
                            status,
                            data,
                            errorCode,
                            errorMessage,
                            performReviewFinish,
                            performStatePush
                        )
                    }
                    // launch returns at once, so the screen is hidden and the content restored
                    // without waiting for the base retryFT to finish inside the coroutine.
                    showErrorRetry(false)
                    binding.flContent.visibility = View.VISIBLE
                    isErrorShown = false
                }
            }
        )
    }

    /**
     * Wires the loader and the retry and cancel buttons of the shared error screen; onCreate calls
     * it after starting SDK setup.
     */
    fun initViews() {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val logBuilder = StringBuilder()
        val callerElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = callerElement?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        // Log tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogUtils.appendAndLog(logBuilder, tag, " - initViews() called ", logger, level)) {
            // Resolve the host app's package name via reflection
            val appPackageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled()) {
                if (appPackageName.contains("co.belrabex")) {
                    val debugCallerElement =
                        StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    var debugTag = debugCallerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugTagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                    if (debugTagMatcher.find()) {
                        debugTag = debugTagMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag = debugTag.substring(0, 23)
                    }
                }
            }
        }
        val layout = binding
        val lavLoader = layout.lavLoader
        // The UI config step is handed to the IO runner and the loader setup to the main runner,
        // in that order, inside one lifecycleScope coroutine that is cancelled together with the
        // activity.
        lifecycleScope.launch {
            CoroutineRunner.runOnIO { applyHKUIConfig(this@HKMainActivity) }
            CoroutineRunner.runOnMain { setupLoader(lavLoader) }
        }
        val btnRetry = layout.btnRetry
        // A retry tap fetches the initial data again.
        btnRetry.setOnClickListener(::onContinueClicked)
        // The retry button takes the primary style and the cancel button the secondary one from
        // UIConfigProvider.
        UIConfigProvider.instance.customisePrimaryButton(btnRetry)

        UIConfigProvider.instance.customiseSecondaryButton(layout.btnCancel)
        // Cleared after customisePrimaryButton, so any icon that customisation sets on the retry
        // button is removed.
        btnRetry.icon = null
    }

    /**
     * Returns the text that the network-failure retry screens show.
     */
    fun getNetworkErrorMessage(): String {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val logBuilder = StringBuilder()
        val callerElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = callerElement?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        // Log tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogUtils.appendAndLog(logBuilder, tag, " - getNetworkErrorMessage() called ", logger, level)) {
            // Resolve the host app's package name via reflection
            val appPackageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled()) {
                if (appPackageName.contains("co.belrabex")) {
                    val debugCallerElement =
                        StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    var debugTag = debugCallerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugTagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                    if (debugTagMatcher.find()) {
                        debugTag = debugTagMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag = debugTag.substring(0, 23)
                    }
                }
            }
        }
        // Reads the "commons" text group the view model loaded; the result falls through to the
        // hk_api_error_message resource when the group is missing or asStringOrNull gives null for
        // the key. Example: commons without hk_api_network_error_text yields
        // getString(R.string.hk_api_error_message).
        val commonTexts = viewModel.strings["commons"]
        return asStringOrNull(
            if (commonTexts != null) valueFor(commonTexts, "hk_api_network_error_text") else null
        ) ?: getString(R.string.hk_api_error_message)
    }


    fun observeFinishWithResultState() {
        // Uses the logDebug and logTag helpers instead of the inline tag code that most other
        // methods repeat; the written line has the same tag-then-message shape.
        logDebug(StringBuilder(), logTag(), " - observeFinishWithResultState() called ")

        lifecycleScope.launch {
            // repeatOnLifecycle(CREATED) runs the block while the activity is at least CREATED and
            // cancels it when the lifecycle drops below that, which for CREATED means on destroy;
            // the observer receives the block's scope as its argument.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                FinishResultObserver(this@HKMainActivity)(this)
            }
        }
    }

    fun observeUiState() {
        logDebug(StringBuilder(), logTag(), " - observeUiState() called ")

        lifecycleScope.launch {
            // Same lifecycle bounds as the finish-result observer; onCreate starts both only for
            // workflows that do not use web forms.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                UiStateObserver(this@HKMainActivity)(this)
            }
        }
    }

    fun setupOnBackInvokedCallback() {
        // OnBackInvokedDispatcher exists only from API 33 (TIRAMISU); on older versions the
        // platform reaches onBackPressed by itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The callback forwards to onBackPressed, so both back paths go through the same
            // ignore, dispatcher and cancel checks.
            this@HKMainActivity.onBackInvokedCallback = OnBackInvokedCallback {
                onBackPressed()
            }
            // Registered at PRIORITY_DEFAULT; the reference kept in the field is the one onDestroy
            // later unregisters.
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                this@HKMainActivity.onBackInvokedCallback!!
            )
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        logDebug(
            StringBuilder().append(logTag()).append(" - "),
            "onBackPressed() called with ignoreBackPress = $ignoreBackPress",
            " "
        )
        // super.onBackPressed is never called in this method, so the platform default of finishing
        // the activity does not run from here; the session ends only through finishWithResult
        // below.
        if (ignoreBackPress) return
        // Enabled OnBackPressedCallbacks get the press first; the dispatcher runs them and this
        // method does nothing more.
        if (onBackPressedDispatcher.hasEnabledCallbacks()) {
            logDebug(StringBuilder(), logTag(), " - onBackPressed() called has callbacks ")
            onBackPressedDispatcher.onBackPressed()
        } else {
            logDebug(StringBuilder(), logTag(), " - onBackPressed() called has no callbacks ")
            // With no callbacks, a press ends the session as "user_cancelled" with code 103,
            // unless the view model already reports the workflow as finished, in which case the
            // press is dropped.
            if (!this@HKMainActivity.viewModel.isFinished()) {
                finishWithResult("user_cancelled", errorCode = 103)
            }
        }
    }

    // Log tag: simple name of the calling class, without anonymous-class suffix,
    // cut to 23 characters before API 26.
    private fun logTag(): String {
        // Used by logDebug and the newer-style log calls; it computes the same tag as most inline
        // tag blocks in this class, which fall back to this class's canonical name.
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className
            ?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName
            ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Example: a 27-character tag comes back as its first 23 characters on API 25 and
        // unchanged on API 26 or later.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        return tag
    }

    // Writes a debug log line; when the logger does not take it, the tag is looked up
    // again for belrabex packages in debug builds.
    private fun logDebug(builder: StringBuilder, text: String, suffix: String) {
        val logger = Logger.getInstance()
        // Callers either pass an empty builder with the tag as text and the message as suffix, or
        // a builder already holding the tag and " - " with the message as text; both put the tag
        // before the message.
        if (!LogUtils.appendAndLog(builder, text, suffix, logger, Logger.LogLevel.DEBUG)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                logTag()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // super must run first; the rest only logs newConfig. This callback is reached only for
        // changes the manifest declares as handled, while other changes recreate the activity and
        // go through onSaveInstanceState and onCreate instead.
        super.onConfigurationChanged(newConfig)
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val logBuilder = StringBuilder()
        val frame = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = frame?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Log tags are limited to 23 characters below API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "onConfigurationChanged: newConfig = $newConfig"
        if (!LogUtils.appendAndLog(logBuilder.append(tag).append(" - "), message, " ", logger, level)) {
            // Package name of the host app, read via reflection
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                val debugFrame = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugFrame?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                Objects.toString(newConfig)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs before anything else, so restored fragments and registered state
        // exist before the layout is set.
        super.onCreate(savedInstanceState)
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val logBuilder = StringBuilder()
        val frame = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = frame?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "onCreate() called with: savedInstanceState = $savedInstanceState"
        if (!LogUtils.appendAndLog(logBuilder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                val debugFrame = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugFrame?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                Objects.toString(savedInstanceState)
            }
        }
        // First read of the lazy binding, so inflation and the required-view checks happen here; a
        // missing view makes onCreate throw.
        setContentView(binding.root)
        window.decorView.rootView.tag = logTag()

        // The view model gets both configs before the coroutines below read its uiConfigState.
        viewModel.apiConfig = apiConfig
        viewModel.config = config

        prepareActivity(this)

        // Set the secure flag when the workflow requires it
        if (config.workflowConfig.properties?.secure == true) {
            val secureLevel = Logger.LogLevel.DEBUG
            val secureLogger = Logger.getInstance()
            val secureBuilder = StringBuilder()
            val secureFrame = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
            var secureTag = secureFrame?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val secureMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(secureTag)
            if (secureMatcher.find()) {
                secureTag = secureMatcher.replaceAll("")
            }
            if (secureTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                secureTag = secureTag.substring(0, 23)
            }
            val secureMessage = "setupSecureCheck() setting secure flag for $localClassName"
            if (!LogUtils.appendAndLog(
                    secureBuilder.append(secureTag).append(" - "), secureMessage, " ", secureLogger, secureLevel
                )
            ) {
                val securePackageName = runCatching {
                    val application = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication").invoke(null)
                    (application as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isDebugEnabled() && securePackageName.contains("co.belrabex")) {
                    val secureDebugFrame = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    var secureDebugTag = secureDebugFrame?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val secureDebugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(secureDebugTag)
                    if (secureDebugMatcher.find()) {
                        secureDebugTag = secureDebugMatcher.replaceAll("")
                    }
                    if (secureDebugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        secureDebugTag.substring(0, 23)
                    }
                    localClassName
                }
            }
            // Reached only when the workflow's secure property is true; null properties or a false
            // or null flag leave the window as it is.
            setSecureFlag(this, true)
        }

        registerActivityCallbacks(
            this,
            SecureFlagSetter(this),
            MainActivityCallback(this),
            MainActivityListener(this)
        )
        // Registered here on API 33 and later; onDestroy unregisters it.
        setupOnBackInvokedCallback()

        // Null properties or a null useWebForm count as false; the value decides, at the end of
        // onCreate, whether the UI-state and finish-result observers start.
        useWebForm = config.workflowConfig.properties?.useWebForm == true

        // restore state
        if (savedInstanceState != null) {
            // Marks the view model's UI config state as recreated; the IO coroutine below and
            // onWebviewResult both read this flag.
            viewModel.uiConfigState.isRecreated = true
            // For web-form workflows the session's workflowConfig is refilled from
            // config.workflowConfigJson, but only when the session has lost it; a value already
            // present is kept.
            if (useWebForm && config.workflowConfigJson != null) {
                val service = HyperKycSession.instance
                if (service.workflowConfig == null) {
                    service.workflowConfig = config.workflowConfigJson
                }
            }
        }

        // Runs on Dispatchers.IO and returns at once unless the activity was recreated, so on a
        // first start the UI config is not pushed to the SDK from here.
        lifecycleScope.launch(Dispatchers.IO) {
            // The binding was already created by setContentView above, so reading it here does not
            // inflate views on the IO thread; it only feeds the log tag fallback.
            val binding = binding
            if (!viewModel.uiConfigState.isRecreated) return@launch

            try {
                // Pushes the UI config loaded from the saved state into HyperSnapSDK; any
                // Throwable, including one from getInstance or loadUiConfig, is logged at ERROR
                // level and swallowed, so the rest of onCreate's work goes on.
                val hyperSnapSDK = HyperSnapSDK.getInstance()
                hyperSnapSDK.setUiConfig(
                    applicationContext,
                    viewModel.uiConfigState.loadUiConfig()
                )
            } catch (e: Throwable) {
                val errorLevel = Logger.LogLevel.ERROR
                val errorLogger = Logger.getInstance()
                val errorBuilder = StringBuilder()
                val errorFrame = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                var errorTag = errorFrame?.className?.substringAfterLast('.')
                    ?: binding.let { MainLayoutBinding::class.java.canonicalName } ?: "N/A"
                val errorMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(errorTag)
                if (errorMatcher.find()) {
                    errorTag = errorMatcher.replaceAll("")
                }
                if (errorTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    errorTag = errorTag.substring(0, 23)
                }
                // e.message can be null, in which case the text reads "Error retrieving uiConfig
                // state: null".
                val errorMessage = "Error retrieving uiConfig state: ${e.message}"
                LogUtils.appendAndLog(
                    errorBuilder.append(errorTag).append(" - "), errorMessage ?: "null ", " ", errorLogger, errorLevel
                )
                val errorPackageName = runCatching {
                    val application = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication").invoke(null)
                    (application as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isDebugEnabled() && errorPackageName.contains("co.belrabex")) {
                    val errorDebugFrame = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    var errorDebugTag = errorDebugFrame?.className?.substringAfterLast('.')
                        ?: binding.let { MainLayoutBinding::class.java.canonicalName } ?: "N/A"
                    val errorDebugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(errorDebugTag)
                    if (errorDebugMatcher.find()) {
                        errorDebugTag = errorDebugMatcher.replaceAll("")
                    }
                    if (errorDebugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        errorDebugTag.substring(0, 23)
                    }
                    e.message
                }
            }
        }

        lifecycleScope.launch {
            // SDK setup finishes before ActivityInitCoroutine starts in the same coroutine; when
            // initHyperSnapSDK shows an init error it still returns normally, so the init
            // coroutine runs afterwards as well.
            initHyperSnapSDK()
            coroutineScope(ActivityInitCoroutine(this@HKMainActivity, null))
        }

        // initViews is called directly on the main thread, outside the coroutines launched above.
        initViews()
        // Web-form workflows skip both observers.
        if (!useWebForm) {
            observeUiState()
            observeFinishWithResultState()
        }
    }

    override fun onDestroy() {
        // Mirrors setupOnBackInvokedCallback: only API 33 and later registered a callback, and the
        // field is cleared after unregistering it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
                onBackInvokedCallback = null
            }
        }

        // The session is lateinit, and the activity can be destroyed before it is set. Reading
        // it unset would throw UninitializedPropertyAccessException, so the log call and WebView
        // teardown run only once it has been set.
        if (::hyperKycSession.isInitialized) {
            val session = hyperKycSession
            val level = Logger.LogLevel.DEBUG
            val logger = Logger.getInstance()
            val builder = StringBuilder()
            val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
            var tag = element?.className?.substringAfterLast('.')
                ?: HyperKycSession::class.java.canonicalName ?: "N/A"
            // Every match of AnonymousSuffixPattern.anonymousSuffix is removed from the tag before its length is
            // checked.
            val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            if (!LogUtils.appendAndLog(builder, tag, " - destroyWebView() called ", logger, level)) {
                // The logger did not take the message: work out the fallback tag for in-house packages.
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isDebugEnabled()) {
                    if (packageName.contains("co.belrabex")) {
                        val callerElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                        var fallbackTag = callerElement?.className?.substringAfterLast('.')
                            ?: HyperKycSession::class.java.canonicalName ?: "N/A"
                        val fallbackMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(fallbackTag)
                        if (fallbackMatcher.find()) {
                            fallbackTag = fallbackMatcher.replaceAll("")
                        }
                        if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            fallbackTag.substring(0, 23)
                        }
                    }
                }
            }
            // The session's WebView is destroyed before super.onDestroy runs.
            session.webView.destroy()
        }
        // super.onDestroy runs last, after the callback and WebView teardown.
        super.onDestroy()
    }


    override fun onNewIntent(intent: Intent?) {
        // Only an NFCReaderFragment added with the "nfcFragment" tag, as startNFCFlow2 adds it,
        // handles the intent; with no such fragment or a null intent nothing else happens.
        super.onNewIntent(intent)

        (supportFragmentManager.findFragmentByTag("nfcFragment") as? NFCReaderFragment)?.let { fragment ->
            intent?.let {
                // readAttempt, readData and readError are reset before parsing, so values from an
                // earlier attempt are not mixed with the new read.
                fragment.readAttempt = -1
                fragment.readData = null
                fragment.readError = null
                // The button update goes to the fragment's UI scope only while the fragment has a
                // view and is attached; otherwise it is skipped and the intent is still parsed.
                if (fragment.view != null && FragmentChecks.isAttached(fragment)) {
                    fragment.uiScope().launch { ButtonVisibilityUpdater(fragment, false).update() }
                }
                // A pending auto-finish task from an earlier read is cancelled and the timer is
                // then purged, so that task cannot end the new read.
                fragment.autoFinishTask?.cancel()
                fragment.autoFinishTimer?.purge()
                val nfcReadCallback = NFCResultCallback(fragment)
                // authentication is asserted non-null, so a reader config without it throws here;
                // the parse outcome arrives through the NFCResultCallback built on the same
                // fragment.
                fragment.nfcAdapter.parseIntent(
                    intent,
                    fragment.config().authentication!!,
                    nfcReadCallback
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // State is persisted only once flowState is non-zero, and before super, so it is written
        // before the platform saves the bundle.
        if (viewModel.flowState != 0) {
            viewModel.persistState(true, null, true)
        }
        super.onSaveInstanceState(outState)
    }

    // Body of the back-invoked callback.
    private fun onBackInvoked() {
        onBackPressed()
    }

    /**
     * Handles a failed API module by switching to the retry screen instead of ending the session.
     */
    fun handleAPIModuleFailure(apiFlowUIState: WorkflowUIState.ApiCall) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "handleAPIModuleFailure() called with: apiFlowUIState = $apiFlowUIState"
        if (!LogUtils.appendAndLog(builder.append(tag).append(" - "), message, " ", logger, level)) {
            // The logger did not take the message: work out the fallback tag for in-house packages.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    val callerElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    var fallbackTag = callerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(fallbackTag)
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
        // isErrorShown is set before the content is hidden and the error screen is shown with a
        // retry option. Retrying runs ApiRetryAction with the same apiFlowUIState.
        isErrorShown = true
        binding.flContent.visibility = View.GONE
        // The text comes from getNetworkErrorMessage, so a configured commons
        // hk_api_network_error_text replaces the built-in message.
        val networkErrorMessage = getNetworkErrorMessage()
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

    suspend fun checkWorkflowConfig() {
        // validateConfig returns a pair that is destructured into a flag and a message; a valid
        // config returns with no side effect, an invalid one finishes with status "error", code
        // 104 and that message.
        val (isValid, errorMsg) = viewModel.validateConfig(hyperKycConfig)
        if (!isValid) {
            finishWithResult(status = "error", errorCode = 104, errorMsg = errorMsg)
        }
    }

    /**
     * A getter, so each read asks the view model again; the activity keeps no Gson instance of its
     * own.
     */
    private val gson: Gson
        get() = viewModel.gson

    /**
     * Reports flContent as the container, the same FrameLayout the error paths hide and restore.
     */
    override fun containerId(): Int = R.id.flContent

    // Shows the content again and finishes with the given error.
    private fun onErrorDismissed(errorCode: Int?, errorMsg: String?, view: View) {
        binding.flContent.visibility = View.VISIBLE
        // Both trailing flags follow whether ActivityStateUtils.isActive reports this activity as
        // active, so an inactive activity passes false for both.
        finishWithResult(
            "error",
            viewModel.hyperKycData,
            errorCode,
            errorMsg,
            ActivityStateUtils.isActive(this),
            ActivityStateUtils.isActive(this)
        )
    }

    /** Ends the workflow with [event] as its status (a refused camera: "auto_declined", 106). */
    fun finishWithEvent(event: String, statusCode: Int?, reason: String?) =
        finishWithResult(event, viewModel.hyperKycData, statusCode, reason)

    /**
     * Ends the session after a failed input check in validateInputs2.
     */
    private fun finishWithError(errorMsg: String) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "finishWithError() called with: errorMsg = $errorMsg"
        if (!LogUtils.appendAndLog(builder.append(tag).append(" - "), message, " ", logger, level)) {
            // The logger did not take the message: work out the fallback tag for in-house packages.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    val callerElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    var fallbackTag = callerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                }
            }
        }
        // Skipped while the activity is already finishing, so a second error cannot finish it
        // twice; it sends code 102, no module data and no review finish.
        if (!isFinishing) finishWithResult(
            status = "error",
            hyperKycData = null,
            errorCode = 102,
            errorMsg = errorMsg,
            performReviewFinish = false
        )
    }

    internal fun handleDocModuleFailure(docFlowUIState: WorkflowUIState.DocCapture) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "handleDocModuleFailure() called with docFlowUIState = $docFlowUIState"
        if (!LogUtils.appendAndLog(builder.append(tag).append(" - "), message, " ", logger, level)) {
            // The logger did not take the message: work out the fallback tag for in-house packages.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    val callerElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    var fallbackTag = callerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(fallbackTag)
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
        // Uses the suspend-lambda overload of handleModuleFailure: each retry re-runs startDocFlow
        // with the same docFlowUIState in a fresh coroutine.
        handleModuleFailure { startDocFlow(docFlowUIState) }
    }


    /**
     * Initializes the HyperSnap SDK, or updates its config when it is already initialised.
     * Finishes with an "error" result when initialization fails.
     */
    private suspend fun initHyperSnapSDK() {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        val logTag = if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
        if (!LogUtils.appendAndLog(builder, logTag, " - initHyperSnap() called ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // Tag is recomputed for apps whose package is co.belrabex.*
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                val finalTag =
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) debugTag.substring(0, 23) else debugTag
            }
        }
        // An SDK that is already initialised only has its config rewritten in place; initSdk runs
        // only when it is not.
        if (HyperSnapSDK.isInitialised()) {
            val config = hyperKycConfig
            val existingConfig = HyperSnapSDK.getInstance().hyperSnapSDKConfig
            // The metadata map starts from two fixed entries and then takes every entry of
            // config.metadataMap; putAll runs last, so a caller key of the same name wins.
            // Example: a metadataMap holding "release" to "x" ends with "release" mapped to "x".
            existingConfig.externalConfigs = ExternalConfigs.builder()
                .metadataMap(
                    hashMapOf(
                        "hv_hk_sdk_version" to "2.3.4",
                        "release" to "2.3.4"
                    ).apply { putAll(config.metadataMap) }
                )
                .sentryConfig(SentryConfig.builder().build()).build()
            // Credentials follow the config's mode: app id with app key, or app id with access
            // token; appId is written in both branches.
            if (config.isAppIdAppKeyInit) {
                HyperSnapSDK.getInstance().hyperSnapSDKConfig.appId = config.appId
                HyperSnapSDK.getInstance().hyperSnapSDKConfig.appKey = config.appKey
            } else {
                HyperSnapSDK.getInstance().hyperSnapSDKConfig.appId = config.appId
                HyperSnapSDK.getInstance().hyperSnapSDKConfig.accessToken = config.accessToken
            }
        } else {
            val appCtx = applicationContext
            val error = UIConfigProvider.initSdk(
                appCtx,
                hyperKycConfig,
                hyperKycConfig.useLocation
            )
            // An init error is shown with code 106 and the SDK's message; the function then
            // returns normally, and the calling coroutine continues.
            if (error != null) {
                showError("error", null, 106, error.errorMessage)
            }
        }
    }

    // Runs the barcode capture inside its own coroutine scope.
    internal suspend fun startBarcodeFlow(barcodeUIState: WorkflowUIState.BarcodeCapture): Result<Any?> =
        coroutineScope {
            StartBarcodeFlowCoroutine(this@HKMainActivity, barcodeUIState)(this)
        }

    // Runs the document capture inside its own coroutine scope.
    internal suspend fun startDocFlow(docUIState: WorkflowUIState.DocCapture): Result<Any?> =
        suspendCoroutineUninterceptedOrReturn { `access$handleDocCapture`(this, docUIState, it) }

    /** Ends the workflow with [status] (a fragment's close or a denied permission). */
    fun finishWithStatus(status: String, statusCode: Int?, errorMsg: String?, isAutoRetryAttempt: Boolean, isForcedExit: Boolean) =
        finishWithResult(status, viewModel.hyperKycData, statusCode, errorMsg)

    /** Ends the workflow with a module's failure [t], [errorCode] and [errorMsg] (else the failure's message). */
    fun finishWithError(tag: String, t: Throwable, errorCode: Int?, errorMsg: String?) =
        finishWithResult("error", viewModel.hyperKycData, errorCode, errorMsg ?: t.message)

    /**
     * Despite its name this overload shows no retry screen: it ignores tag and ends the flow
     * through finishWithError. The overload taking a suspend lambda is the one that offers a
     * retry.
     */
    fun handleModuleFailure(tag: String, t: Throwable, errorCode: Int?, errorMsg: String?) = finishWithError(tag, t, errorCode, errorMsg)

    /** A capture module's end screen: its outcome, then Continue moves on, or runs [onFailure] after a failure. */
    fun showEndStateScreen(isLoading: Boolean, showForSuccess: Boolean?, isSuccess: Boolean, onFailure: () -> Unit) {
        // Only a success with showForSuccess exactly false skips the screen; a null showForSuccess
        // still shows it. Example: isSuccess true with showForSuccess null shows hk_end_success.
        if (isSuccess && showForSuccess == false) return flowForwardOrFinish()
        showErrorRetry(true, null, getString(if (isSuccess) R.string.hk_end_success else R.string.hk_end_failure))
        // The cancel button is hidden and the retry button relabelled as Continue, so this screen
        // offers a single action.
        binding.btnCancel.visibility = View.GONE
        binding.btnRetry.text = getString(R.string.hk_continue)
        // The listener is replaced on every call, so only the latest outcome's action runs; the
        // screen is hidden before moving on or running onFailure.
        binding.btnRetry.setOnClickListener { showErrorRetry(false); if (isSuccess) flowForwardOrFinish() else onFailure() }
    }

    /**
     * Start NFC flow - shows the instruction screen first when requested,
     * otherwise opens the NFC reader directly.
     */
    internal fun startNFCFlow2(nfcUIState: WorkflowUIState.NFCReader) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val prefix = builder.append(tag).append(" - ")
        val message = "startNFCFlow() called with: nfcUIState = $nfcUIState"
        if (!LogUtils.appendAndLog(prefix, message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // Tag is recomputed for apps whose package is co.belrabex.*
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                val finalTag =
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) debugTag.substring(0, 23) else debugTag
                nfcUIState.toString()
            }
        }

        // Conditional: show intermediate instruction screen or go directly to NFC reader
        if (nfcUIState.showInstruction) {
            // The instruction screen gets the state under the key "nfcReaderUIState" and no
            // fragment tag, so onNewIntent does not route NFC intents to it.
            showFragment(
                NFCInstructionFragment(),
                bundleOf("nfcReaderUIState" to nfcUIState)
            )
        } else {
            // The reader is added with the tag "nfcFragment" and its state under "nfcUIState";
            // that tag is how onNewIntent finds it.
            showFragment(
                NFCReaderFragment(),
                bundleOf("nfcUIState" to nfcUIState),
                "nfcFragment"
            )
        }
    }



    /** Keeps where the session recording went and whether it was kept, then moves on. */
    internal fun completeRecording(
        state: WorkflowUIState.StopSessionRecording,
        filePath: String?,
        completed: String
    ) {
        // The module's entry, keyed by state.tag, becomes a JSON object holding filePath and
        // completed, replacing any earlier entry for that tag. Example: a path p with "yes" gives
        // an object whose completed entry is "yes" and whose filePath entry is p.
        viewModel.hyperKycData.modules[state.tag] =
            viewModel.gson.toJson(mapOf("filePath" to filePath, "completed" to completed))
        // The flow moves on as soon as the entry is stored; stopSessionFlow2's else branch adds
        // its ReviewCallback only after this has run.
        viewModel.flowForward()
    }

    /** Sends the session recording to [uploadUrl]; a failed upload shows the retry screen. */
    internal fun uploadRecording(
        state: WorkflowUIState.StopSessionRecording,
        moduleId: String?,
        uploadUrl: String?,
        filePath: String?,
        headers: Map<String, String>?,
        progress: co.belrabex.hyperkyc.data.network.progress.ProgressRequestBody.Listener? = null
    ) {
        lifecycleScope.launch {
            // The !! assertions sit inside runCatching, so a null uploadUrl or filePath becomes a
            // failure that leads to the retry screen instead of a crash.
            runCatching {
                // Posts the file as a progress-reporting body with media type
                // "video/x-motion-jpeg"; getOrThrow rethrows a failed call, use closes the
                // response, and check turns a code outside 200 to 299 into an exception. Example:
                // a 503 reply fails with "upload failed: 503".
                co.belrabex.hyperkyc.data.network.NetworkRepo.customApiCall(
                    uploadUrl!!, "post", headers ?: emptyMap(),
                    co.belrabex.hyperkyc.data.network.progress.ProgressRequestBody(File(filePath!!), "video/x-motion-jpeg".toMediaTypeOrNull(), progress)
                ).getOrThrow().use { check(it.isSuccessful) { "upload failed: ${it.code}" } }
            }.onSuccess { completeRecording(state, filePath, "yes") }
                .onFailure { handleModuleFailure { uploadRecording(state, moduleId, uploadUrl, filePath, headers, progress) } }
        }
    }

    /**
     * Helpers that take the activity as an explicit argument and run module flows on its behalf.
     */
    companion object {
        /**
         * startDocFlow with its continuation: a [StartDocFlowContinuation] marked as resumed (null
         * [capture]) gives the finished flow's result, else the flow starts for [capture].
         */
        @JvmStatic
        fun `access$handleDocCapture`(activity: HKMainActivity, capture: WorkflowUIState.DocCapture?, completion: Continuation<*>): Any? {
            // Int.MIN_VALUE has only the sign bit set, so the test reads that one bit of label.
            // Example: label 0x80000001 masks to a non-zero value and the stored result is
            // returned; label 1 masks to 0 and a new flow starts.
            if (completion is StartDocFlowContinuation && completion.label and Int.MIN_VALUE != 0) return completion.result
            // capture is asserted non-null only here, when a new flow starts; a null capture on
            // this path throws inside the new coroutine.
            val flow: suspend () -> Result<Unit> = { coroutineScope { startDocFlowContinuation(activity, capture!!) } }
            // Starts the flow on the current thread without dispatching and returns either its
            // value or the suspension marker; completion is wrapped in a StartDocFlowContinuation
            // bound to the activity.
            return flow.startCoroutineUninterceptedOrReturn(StartDocFlowContinuation(activity, completion))
        }

        /** Runs the barcode flow of [state], or of the module shown now when it is null. */
        internal suspend fun handleBarcodeCapture(activity: HKMainActivity, state: WorkflowUIState.BarcodeCapture?): Result<Nothing?> =
            activity.startBarcodeFlow(state ?: activity.viewModel.uiState.replayCache.last() as WorkflowUIState.BarcodeCapture).map { null }

        /**
         * Decides how a session recording ends, using the recorder session's upload URL and file
         * path read once at the start.
         */
        fun stopSessionFlow2(
            activity: HKMainActivity,
            stopSessionFlowUiState: WorkflowUIState.StopSessionRecording
        ): Unit = activity.run {
            val logLevel = Logger.LogLevel.DEBUG
            val hyperLogger = Logger.getInstance()
            val logBuilder = StringBuilder()
            // Log tag: simple name of the calling class
            var logTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                ?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(logTag)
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
                if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                    var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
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
            // clientTransactionId is read from the recorder session's filePath and is passed on
            // below wherever a file path is expected.
            val clientTransactionId = HVSessionRecorder.Session.instance().filePath
            // Branches are tried in order: with showRecordingReview and uploadEnabled both true,
            // only the review fragment is shown and no upload starts here.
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

                // headers is null here, which uploadRecording turns into an empty header map; no
                // progress listener is passed.
                HVSessionRecorder.Session.instance().uploadEnabled -> uploadRecording(
                    stopSessionFlowUiState,
                    viewModel.getCurrentModuleId(),
                    uploadUrl,
                    clientTransactionId,
                    null
                )

                else -> {
                    // Marks the recording kept with "yes" and moves the flow forward before the
                    // ReviewCallback is added to the recorder session.
                    completeRecording(
                        stopSessionFlowUiState,
                        clientTransactionId,
                        "yes"
                    )
                    HVSessionRecorder.Session.instance().addCallback(
                        ReviewCallback(this)
                    )
                }
            }
        }

        /**
         * Opens a web module either in HKBrowserActivity, whose result returns through
         * activityResultLauncher, or in an HKWebViewFragment.
         */
        suspend fun openWebView(
            activity: HKMainActivity,
            it: WorkflowUIState.WebView
        ): Unit = activity.run {

            // ADJUST_RESIZE resizes the window when the soft keyboard opens; it is set before
            // either branch, so it applies to both the browser and fragment paths.
            window.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)

            if (it.openInAppBrowser) {
                // The browser activity gets data, url and moduleId extras; onWebviewResult reads
                // moduleId back from the result intent to know which module the response belongs
                // to.
                val intent = Intent(this, HKBrowserActivity::class.java)
                intent.putExtra("data", it.data)
                intent.putExtra("url", it.url)
                intent.putExtra("moduleId", it.tag)
                runCatching {
                    // enabled is set by onWebviewResult when a recreated activity received the
                    // browser result before the flow was restored; here it is consumed once:
                    // switched off, the saved state read back and applied, and the browser is not
                    // opened again.
                    if (viewModel.dataSource.enabled) {
                        viewModel.dataSource.enabled = false
                        val dataSource = viewModel.dataSource
                        val tag = it.tag
                        val webData =
                            dataSource.retrieveState(tag) as HyperKycData.WebviewData
                        viewModel.updateModuleData(it.tag, webData)
                        // A saved response with rawData moves the flow forward; one without
                        // rawData is handled like a back press.
                        if (webData.rawData != null) {
                            viewModel.flowForward()
                        } else onBackPressed()
                    } else activityResultLauncher.launch(intent)
                }.onFailure { exception ->
                    var errCode: Int? = 104
                    var errMsg: String? = null
                    // First step of failure handling: an HVError with code 104 and the exception
                    // message is stored as this module's state.
                    viewModel.dataSource.storeState(
                        HKStateData(HVError(104, exception.message)),
                        it.tag,
                        isDestroyed
                    )

                    if (exception is HVErrorException) {
                        val error = exception.error
                        // Error code 3 sends the document-capture flow back and leaves openWebView
                        // without showing an error.
                        if (error != null && error.errorCode == 3) {
                            viewModel.handleDocCaptureFlowBack()
                            return@run
                        }
                        if (error != null) {
                            errMsg = error.errorMessage
                            // For other HVErrors, the error's message and mapped code replace the
                            // defaults; for any other exception, code 104 and the exception
                            // message are shown.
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

        /**
         * Checks the caller's inputs against the workflow's inputsRequired, ending the session
         * with an error message and returning false on the first failed check.
         */
        fun validateInputs2(
            activity: HKMainActivity,
            config: WorkflowConfig
        ): Boolean = activity.run {
            val logLevel = Logger.LogLevel.DEBUG
            val hyperLogger = Logger.getInstance()
            val logBuilder = StringBuilder()
            // Log tag: simple name of the calling class
            var logTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                ?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(logTag)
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
                if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                    var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                    Objects.toString(config)
                }
            }

            // Null properties or a null inputsRequired give no required keys, and the method then
            // returns true.
            val keysRequired = config.properties?.inputsRequired?.keys
            val missingKeys = arrayListOf<String>().apply {
                keysRequired?.forEach {
                    // Example: inputsRequired with keys name and photo, and inputs holding only
                    // name, give the message "photo not found in inputs"; several missing keys are
                    // joined with ", ".
                    if (!hyperKycConfig.inputs.keys.contains(it)) this.add(it)
                }
            }
            if (missingKeys.isNotEmpty()) {
                // This is the private single-argument finishWithError: code 102, no module data,
                // and nothing happens if the activity is already finishing.
                finishWithError("${missingKeys.joinToString()} not found in inputs")
                return false
            }
            // Each required key is checked against its declared type string; the first mismatch
            // ends the method with false, so later keys are not checked.
            config.properties?.inputsRequired?.forEach { (key, type ) ->

                val inputValue = hyperKycConfig.inputs[key]
                // Strings and nulls are checked per type, a Number passes only "number", a Boolean
                // only "boolean", and any other value passes whatever type is declared. Example:
                // "42" declared "number" fails, while 42 declared "number" passes.
                val isValid = when (inputValue) {
                    null, is String -> when (type) {
                        "string" -> (inputValue as CharSequence?).isNullOrBlank().not()
                        "number" -> false
                        "boolean" -> false
                        "image" -> runCatching { File(inputValue!! as String).exists() }.onFailure {
                            // For "image" the value must be an existing file path; a null value
                            // throws inside runCatching and is reported as "File null does not
                            // exist", while a SecurityException gets the permission message
                            // instead.
                            if (it is SecurityException) {
                                finishWithError("File $inputValue is not accessible, please ensure necessary permissions are granted")
                                // return false leaves validateInputs2 itself, because runCatching,
                                // onFailure and run are all inline.
                                return false
                            }
                        }.getOrDefault(false).also {
                            if (!it) {
                                finishWithError("File $inputValue does not exist")
                                return false
                            }
                        }
                        else -> TODO("Unsupported type: $type")
                    }

                    is Number -> type == "number"
                    is Boolean -> type == "boolean"
                    else -> true
                }
                // Example: key age declared "boolean" passes with the input true, but with the
                // input "true" the session ends with a message naming value "true" and key "age".
                if (!isValid) {
                    finishWithError("value \"$inputValue\" for key \"$key\" is not of the expected type \"$type\"")
                    return false
                }
            }
            return true
        }
    }


    /**
     * Handles the browser activity's result, including one that arrives before a recreated
     * workflow has been restored.
     */
    internal fun onWebviewResult(result: ActivityResult) {
        val moduleId = result.data?.getStringExtra("moduleId")
        // RESULT_OK and 2 go on to read a payload; RESULT_CANCELED is tracked and treated as a
        // back press unless the workflow has finished; any other code is dropped without effect.
        when (result.resultCode) {
            RESULT_OK, 2 -> Unit
            RESULT_CANCELED -> {
                lifecycleScope.launch { viewModel.trackWebviewCancelled(moduleId) }
                if (!viewModel.workflowState.isFinished) {
                    onBackPressed()
                }
                return
            }
            else -> return
        }
        // Result code 2 carries an error payload instead of a response
        val response = when (result.resultCode) {
            RESULT_OK -> result.data?.getStringExtra("response")
            2 -> result.data?.getStringExtra("error")
            else -> null
        }
        // A missing extra gives a WebviewData with a null response, which is still tracked and
        // stored.
        val data = HyperKycData.WebviewData(response)
        lifecycleScope.launch { viewModel.trackWebviewResult(data, moduleId) }
        // A recreated activity gets the browser's result before its workflow is restored: it is
        // kept as the module's saved state, which openWebView takes back when the workflow is there.
        if (viewModel.flowState == 0 && viewModel.uiConfigState.isRecreated && moduleId != null) {
            // Both the flag and the pending updater are set; openWebView consumes the flag when
            // the module is shown again and reads the stored state instead of reopening the
            // browser.
            viewModel.dataSource.enabled = true
            viewModel.pendingWebviewState = WebviewStateUpdater(this, data, moduleId)
            return
        }
        // The normal path stores the response under moduleId and moves forward unless the workflow
        // has already finished.
        viewModel.updateModuleData(moduleId, data)
        if (!viewModel.workflowState.isFinished) {
            viewModel.flowForward()
        }
    }

    /**
     * Returns analytics properties for a module, or an empty map if building them throws.
     */
    fun getEventProps(moduleId: String?): Map<String, Any?> {
        val result = runCatching {
            viewModel.getAnalyticsProperties(viewModel.workflowConfig, moduleId)
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            val level = Logger.LogLevel.ERROR
            val logger = Logger.getInstance()
            val builder = StringBuilder()
            val element = StackTraceUtil.caller("Throwable().stackTrace")
            var tag = element?.className?.substringAfterLast('.') ?: javaClass.canonicalName ?: "N/A"
            val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            val prefix = builder.append(tag).append(" - ")
            // The view model's hashCode in the message identifies which instance failed.
            val message = "getEventProps ${viewModel.hashCode()}: failed getting analytics properties"
            val line = prefix.append(message).append(' ')
            val localizedMessage = error.localizedMessage
            // The localized message is put on its own line; when it is null nothing follows the
            // fixed text.
            LogUtils.appendAndLog(line, if (localizedMessage != null) "\n$localizedMessage" else "", "", logger, level)
            val appPackage = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled()) {
                if (appPackage.contains("co.belrabex")) {
                    val debugElement = StackTraceUtil.caller("Throwable().stackTrace")
                    var debugTag = debugElement?.className?.substringAfterLast('.')
                        ?: javaClass.canonicalName ?: "N/A"
                    val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                }
            }
        }
        // A failure yields an empty LinkedHashMap, so callers receive a map in both cases.
        return result.getOrElse { LinkedHashMap() }
    }

    private fun onContinueClicked(view: View) {
        // Bound as the retry listener in initViews; each tap launches its own fetch in
        // lifecycleScope with getBaseParams, so repeated taps start several fetches.
        lifecycleScope.launch {
            viewModel.fetchInitialData(getBaseParams())
        }
    }

    fun loadBackgroundImage(imageUrl: String?) {
        // A new Target replaces the field on each call, and both views below share it.
        target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                val level = Logger.LogLevel.DEBUG
                val logger = Logger.getInstance()
                val builder = StringBuilder()
                val element = StackTraceUtil.caller("Throwable().stackTrace")
                var tag = element?.className?.substringAfterLast('.') ?: javaClass.canonicalName ?: "N/A"
                val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
                if (matcher.find()) {
                    tag = matcher.replaceAll("")
                }
                if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    tag = tag.substring(0, 23)
                }
                // The fallback package and debug check runs only when LogUtils.appendAndLog returns false.
                if (!LogUtils.appendAndLog(builder, tag, " - Background image loaded ", logger, level)) {
                    val appPackage = runCatching {
                        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                            .invoke(null) as Application).packageName
                    }.getOrDefault("")
                    if (DebugFlags.isDebugEnabled()) {
                        if (appPackage.contains("co.belrabex")) {
                            val debugElement = StackTraceUtil.caller("Throwable().stackTrace")
                            var debugTag = debugElement?.className?.substringAfterLast('.')
                                ?: javaClass.canonicalName ?: "N/A"
                            val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                            if (debugMatcher.find()) {
                                debugTag = debugMatcher.replaceAll("")
                            }
                            if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                                debugTag.substring(0, 23)
                            }
                        }
                    }
                }
                // Each view gets its own BitmapDrawable built from the same bitmap.
                binding.HKMainActivityContent.background = BitmapDrawable(resources, bitmap)
                binding.flContent.background = BitmapDrawable(resources, bitmap)
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                val level = Logger.LogLevel.DEBUG
                val logger = Logger.getInstance()
                val builder = StringBuilder()
                val element = StackTraceUtil.caller("Throwable().stackTrace")
                var tag = element?.className?.substringAfterLast('.') ?: javaClass.canonicalName ?: "N/A"
                val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
                if (matcher.find()) {
                    tag = matcher.replaceAll("")
                }
                if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    tag = tag.substring(0, 23)
                }
                if (!LogUtils.appendAndLog(builder, tag, " - Background image load failed ", logger, level)) {
                    val appPackage = runCatching {
                        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                            .invoke(null) as Application).packageName
                    }.getOrDefault("")
                    if (DebugFlags.isDebugEnabled()) {
                        if (appPackage.contains("co.belrabex")) {
                            val debugElement = StackTraceUtil.caller("Throwable().stackTrace")
                            var debugTag = debugElement?.className?.substringAfterLast('.')
                                ?: javaClass.canonicalName ?: "N/A"
                            val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                            if (debugMatcher.find()) {
                                debugTag = debugMatcher.replaceAll("")
                            }
                            if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                                debugTag.substring(0, 23)
                            }
                        }
                    }
                }
                // A failed load clears both backgrounds instead of keeping an earlier image.
                binding.HKMainActivityContent.background = null
                binding.flContent.background = null
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                val level = Logger.LogLevel.DEBUG
                val logger = Logger.getInstance()
                val builder = StringBuilder()
                val element = StackTraceUtil.caller("Throwable().stackTrace")
                var tag = element?.className?.substringAfterLast('.') ?: javaClass.canonicalName ?: "N/A"
                val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
                if (matcher.find()) {
                    tag = matcher.replaceAll("")
                }
                if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    tag = tag.substring(0, 23)
                }
                if (!LogUtils.appendAndLog(builder, tag, " - Background image loading ", logger, level)) {
                    val appPackage = runCatching {
                        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                            .invoke(null) as Application).packageName
                    }.getOrDefault("")
                    if (DebugFlags.isDebugEnabled()) {
                        if (appPackage.contains("co.belrabex")) {
                            val debugElement = StackTraceUtil.caller("Throwable().stackTrace")
                            var debugTag = debugElement?.className?.substringAfterLast('.')
                                ?: javaClass.canonicalName ?: "N/A"
                            val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                            if (debugMatcher.find()) {
                                debugTag = debugMatcher.replaceAll("")
                            }
                            if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                                debugTag.substring(0, 23)
                            }
                        }
                    }
                }
            }
        }

        // A null or empty URL clears both backgrounds; otherwise the URL is loaded into both views
        // with the same target, and each success callback paints both.
        if (!imageUrl.isNullOrEmpty()) {
            binding.HKMainActivityContent.load(imageUrl, target)
            binding.flContent.load(imageUrl, target)
        } else {
            binding.HKMainActivityContent.background = null
            binding.flContent.background = null
        }
    }

    private fun onErrorClicked(errorCode: Int?, errorMessage: String?) {
        showErrorScreen(false)
        binding.flContent.visibility = View.VISIBLE
        retryFT(
            "error", viewModel.hyperKycData, errorCode, errorMessage,
            ActivityStateUtils.isActive(this), ActivityStateUtils.isActive(this)
        )
    }

    private fun onRetryTapped(
        retryCount: Ref.IntRef,
        showCancelButton: Boolean,
        views: MainLayoutBinding,
        onRetryCallback: (() -> Unit)?
    ) {
        if (++retryCount.element >= 3 && showCancelButton) {
            views.btnCancel.visibility = View.VISIBLE
        }
        if (onRetryCallback != null) {
            onRetryCallback.invoke()
        } else {
            lifecycleScope.launch {
                viewModel.fetchInitialData(getBaseParams())
            }
        }
    }

    /**
     * Runs an API call module and hands back the response or the failure, leaving error display to
     * the caller.
     */
    suspend fun startApiFlow(
        state: WorkflowUIState.ApiCall,
        persistHttpLogs: Boolean
    ): Result<Response> = coroutineScope {
        // Any exception from makeApiCall comes back as a failed Result instead of being thrown;
        // RequestBodyVariableMapper is built around this activity for the request body.
        runCatching {
            viewModel.makeApiCall(state, persistHttpLogs, RequestBodyVariableMapper(this@HKMainActivity))
        }
    }


    /**
     * Shows the retry screen used for bad API responses, with its retry counted by
     * onJsonExceptionRetryClicked.
     */
    public fun showJsonExceptionRetry(
            errorCode: Int?,
            retryTitleRes: Int?,
            retryError: String?,
            retryAction: () -> Unit
    ) {
        // logDebug(String) supplies the tag, so only the message text is built here.
        logDebug(
                "showJsonExceptionRetry() called with: show = true, retryTitleRes = $retryTitleRes, " +
                        "retryError = $retryError, errorCode = $errorCode"
        )
        isErrorShown = true
        // Hidden first, so a fresh screen offers only retry until the shared count allows cancel.
        binding.btnCancel.visibility = View.GONE
        // Taps go to onJsonExceptionRetryClicked, which counts the retry before running
        // retryAction.
        binding.btnRetry.setOnClickListener {
            onJsonExceptionRetryClicked(binding, retryAction, it)
        }
        // Button labels prefer the commons texts hk_retry_button_text and hk_cancel_button_text,
        // falling back to the hk_retry and hk_cancel resources.
        binding.btnRetry.text = asStringOrNull(
                viewModel.strings["commons"]?.let { valueFor(it, "hk_retry_button_text") }
        ) ?: getString(R.string.hk_retry)

        binding.btnCancel.text = asStringOrNull(
                viewModel.strings["commons"]?.let { valueFor(it, "hk_cancel_button_text") }
        ) ?: getString(R.string.hk_cancel)

        // Cancel reports the error through onRetryClicked, which passes errorCode and retryError
        // on to retryFT.
        binding.btnCancel.setOnClickListener { onRetryClicked(errorCode, retryError) }

        retryError?.let { binding.tvRetryTitle.text = retryError }
        // When both are given, the resource title set here replaces the retryError text set just
        // before.
        retryTitleRes?.let { binding.tvRetryTitle.setText(it) }
        forEachView(binding.tvRetryTitle, binding.btnRetry) { it.visibility = View.VISIBLE }
        // After three retries, also offer the cancel button
        if (retryCount >= 3) binding.btnCancel.visibility = View.VISIBLE
    }

    /**
     * Shows or hides the generic retry screen and counts taps on it in the shared retryCount.
     */
    fun showRetry(
            show: Boolean,
            errorCode: Int?,
            retryTitleRes: Int? = null,
            retryError: String?,
            retryAction: () -> Unit
    ) {
        logDebug("showRetry() called with: show = $show, retryTitleRes = $retryTitleRes, retryError = $retryError")
        // show false leaves isErrorShown as it was; only show true sets it.
        if (show) isErrorShown = true
        binding.btnCancel.visibility = View.GONE
        binding.btnRetry.setOnClickListener {
            if (show) {
                // The field counter keeps counting across showRetry calls.
                if (retryCount < 3) {
                    // Example: starting from 0, taps one to three show the loader and raise the
                    // count to 3; the fourth tap shows cancel instead and the count becomes 4.
                    binding.lavLoader.visibility = View.VISIBLE
                } else {
                    binding.btnCancel.visibility = View.VISIBLE
                }
                retryCount++
            } else {
                // A screen built with show false resets the count on tap, so the next error screen
                // starts below 3 again.
                retryCount = 0
            }
            // retryAction runs first, and the error screen is hidden only if the activity is still
            // active afterwards.
            retryAction()
            if (ActivityStateUtils.isActive(this)) showErrorScreen(false)
        }
        binding.btnRetry.text = asStringOrNull(
                viewModel.strings["commons"]?.let { valueFor(it, "hk_retry_button_text") }
        ) ?: getString(R.string.hk_retry)

        binding.btnCancel.text = asStringOrNull(
                viewModel.strings["commons"]?.let { valueFor(it, "hk_cancel_button_text") }
        ) ?: getString(R.string.hk_cancel)

        binding.btnCancel.setOnClickListener { onRetryClicked(errorCode, retryError) }

        retryError?.let { binding.tvRetryTitle.text = retryError }
        retryTitleRes?.let { binding.tvRetryTitle.setText(it) }
        // show sets the title and retry button together; cancel stays hidden here whatever show
        // is, until a tap past the third.
        forEachView(binding.tvRetryTitle, binding.btnRetry) {
            it.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Reports an error from a retry screen's cancel button.
     */
    fun onRetryClicked(idFirst: Int?, retryError: String?) {
        // Calls this class's retryFT override, which shows its own retry screen; idFirst goes in
        // as the error code.
        retryFT(
                "error",
                viewModel.hyperKycData,
                idFirst,
                retryError,
                ActivityStateUtils.isActive(this),
                ActivityStateUtils.isActive(this)
        )
        showErrorScreen(false)
    }

    /**
     * Shows a retry screen for a failed module and re-runs onFailure when the user retries.
     */
    fun handleModuleFailure(onFailure: suspend () -> Unit) {
        logDebug("handleModuleFailure() called")
        isErrorShown = true

        binding.flContent.visibility = View.GONE
        val errorMessage = getNetworkErrorMessage()
        // Shows the network error text with code 111; a retry acts only while the activity is
        // active, launching onFailure in lifecycleScope and restoring the content without waiting.
        // Example: handleDocModuleFailure passes a lambda that restarts startDocFlow.
        showRetry(
                show = true,
                errorCode = 111,
                retryError = errorMessage,
                retryAction = {
                    if (ActivityStateUtils.isActive(this)) {
                        lifecycleScope.launch { onFailure() }
                        showErrorScreen(false)
                        binding.flContent.visibility = View.VISIBLE
                        this@HKMainActivity.isErrorShown = false
                    }
                }
        )
    }

    /**
     * Chooses between an in-place retry screen and retryFT for a failed custom API call.
     */
    fun handleCustomApiExceptions(
            apiFlowUIState: WorkflowUIState.ApiCall,
            errorCode: Int?,
            errorMessage: String?,
            forceError: Boolean
    ) {
        logDebug("handleCustomApiExceptions() called with: apiFlowUIState = $apiFlowUIState")
        isErrorShown = true
        binding.flContent.visibility = View.GONE
        // Only 5xx server errors, or callers forcing it, get an in-place retry screen; every other
        // code, including a null one, goes to retryFT.
        if (errorCode in 500..599 || forceError) {
            // Example: code 503 with a blank message shows "Something is wrong with the API
            // response"; code 404 skips this branch and goes to retryFT with its message as given.
            val errorMessage = errorMessage?.takeIf { !it.isBlank() }
                    ?: "Something is wrong with the API response"
            showJsonExceptionRetry(
                    errorCode = errorCode,
                    retryTitleRes = null,
                    retryError = errorMessage,
                    retryAction = {
                        if (ActivityStateUtils.isActive(this@HKMainActivity)) {
                            // The retry relaunches the same ApiCall state through runApiflow in
                            // lifecycleScope, then hides the error screen.
                            lifecycleScope.launch { runApiflow(apiFlowUIState) }
                            showErrorScreen(false)
                            isErrorShown = false
                        }
                    }
            )
            // The loader is hidden after the retry screen is set up, so only the error UI shows.
            binding.lavLoader.visibility = View.GONE
        } else
            retryFT(
                    "error",
                    viewModel.hyperKycData,
                    errorCode,
                    errorMessage,
                    ActivityStateUtils.isActive(this),
                    ActivityStateUtils.isActive(this)
            )
    }

    // Writes a debug line tagged with the calling class name
    private fun logDebug(message: String) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val tag = logTag()
        if (!LogUtils.appendAndLog(builder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    // Only the tag lookup is left here; the platform log call is not present
                    logTag()
                }
            }
        }
    }



    /**
     * Schedules the fail action for an end state, replacing any action still pending.
     */
    fun updateEndState(
        isLoading: Boolean,
        isSuccess: Boolean?,
        isAPISuccess: Boolean,
        onFailAction: () -> Unit
    ) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // Log tag: simple name of the calling class, without anonymous-class suffixes
        val element = StackTraceUtil.caller("Throwable().stackTrace")
        var tag = element?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "updateEndState() called with: isLoading = $isLoading, isSuccess = $isSuccess, isAPISuccess = $isAPISuccess, onFailAction = $onFailAction"
        if (!LogUtils.appendAndLog(builder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            // This fallback runs only when LogWriter did not write the line, debug is enabled, and
            // the host package name contains "co.belrabex".
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtil.caller("Throwable().stackTrace")
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                onFailAction.toString()
            }
        }
        // The previous job is cancelled before a new one starts, so an earlier fail action that
        // has not run yet is dropped.
        pendingJob?.cancel()
        pendingJob = lifecycleScope.launch {
            // The fail action runs only when not loading and either isSuccess is false or the API
            // call failed. Example: isLoading false, isSuccess null and isAPISuccess true run
            // nothing; with isAPISuccess false it runs.
            if (!isLoading && (isSuccess == false || !isAPISuccess)) {
                onFailAction()
            }
        }
    }

    /**
     * Handles a failure reported through the bridge for method, logging it and deciding whether
     * the session steps back or ends.
     */
    fun processHVBridgeError(method: String, t: Throwable, errorCode: Int?, errorMsg: String?) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // Log tag: simple name of the calling class, without anonymous-class suffixes
        val element = StackTraceUtil.caller("Throwable().stackTrace")
        var tag = element?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "processHVBridgeError() called with: method = $method, t = $t, errorCode = $errorCode, errorMsg = $errorMsg"
        if (!LogUtils.appendAndLog(builder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtil.caller("Throwable().stackTrace")
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                t.toString()
            }
        }
        // An HVErrorException gets its own log with the SDK error and response and may be treated
        // as a cancellation; any other Throwable ends the session with "error".
        if (t is HVErrorException) {
            val errorLevel = Logger.LogLevel.ERROR
            val errorLogger = Logger.getInstance()
            val errorBuilder = StringBuilder()
            val errorElement = StackTraceUtil.caller("Throwable().stackTrace")
            var errorTag = errorElement?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val errorMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(errorTag)
            if (errorMatcher.find()) {
                errorTag = errorMatcher.replaceAll("")
            }
            if (errorTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                errorTag = errorTag.substring(0, 23)
            }
            val errorMessage = "processHVBridgeError: $method: hvError: ${t.hvError?.errorMessage}, hvResponse: ${t.hvResponse}"
            LogUtils.appendAndLog(errorBuilder.append(errorTag).append(" - "), errorMessage, " ", errorLogger, errorLevel)
            val errorPackageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && errorPackageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtil.caller("Throwable().stackTrace")
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                t.hvError?.errorMessage
                t.hvResponse.toString()
            }
            // HVError code 3 is treated as a user cancellation
            val isUserCancellation = t.hvError?.errorCode == 3
            // Starts as true so that, for errors other than a cancellation, it does not hold back
            // the finish below.
            var flowBackHandled = true
            if (isUserCancellation) {
                // Only a cancellation asks the flow-back handler whether it can step back instead
                // of ending the session.
                flowBackHandled = flowBackHandler().handleFlowBack()
            }
            val cancelLevel = Logger.LogLevel.DEBUG
            val cancelLogger = Logger.getInstance()
            val cancelBuilder = StringBuilder()
            val cancelElement = StackTraceUtil.caller("Throwable().stackTrace")
            var cancelTag = cancelElement?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val cancelMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(cancelTag)
            if (cancelMatcher.find()) {
                cancelTag = cancelMatcher.replaceAll("")
            }
            if (cancelTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                cancelTag = cancelTag.substring(0, 23)
            }
            val cancelMessage = "processHVBridgeError() isUserCancellation: $isUserCancellation, flowBackHandled: $flowBackHandled"
            if (!LogUtils.appendAndLog(cancelBuilder.append(cancelTag).append(" - "), cancelMessage, " ", cancelLogger, cancelLevel)) {
                val cancelPackageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isDebugEnabled() && cancelPackageName.contains("co.belrabex")) {
                    val debugElement = StackTraceUtil.caller("Throwable().stackTrace")
                    var debugTag = debugElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                }
            }
            // Example: a code-3 cancellation that steps back finishes nothing; one that cannot
            // step back ends as "user_cancelled"; any other HVError ends as "error". The errorCode
            // argument is mapped, and errorMsg falls back to t.message.
            if (!isUserCancellation || !flowBackHandled) {
                finishWithResult(
                    if (isUserCancellation) "user_cancelled" else "error",
                    errorCode = HyperKycError.mapIfRequired(errorCode),
                    errorMsg = errorMsg ?: t.message,
                )
            }
        } else {
            val errorLevel = Logger.LogLevel.ERROR
            val errorLogger = Logger.getInstance()
            val errorBuilder = StringBuilder()
            val errorElement = StackTraceUtil.caller("Throwable().stackTrace")
            var errorTag = errorElement?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val errorMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(errorTag)
            if (errorMatcher.find()) {
                errorTag = errorMatcher.replaceAll("")
            }
            if (errorTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                errorTag = errorTag.substring(0, 23)
            }
            val errorMessage = "processHVBridgeError: $method"
            val messageBuilder = errorBuilder.append(errorTag).append(" - ").append(errorMessage).append(' ')
            LogUtils.appendAndLog(messageBuilder, t.localizedMessage?.let { "\n$it" } ?: "", "", errorLogger, errorLevel)
            val errorPackageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && errorPackageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtil.caller("Throwable().stackTrace")
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                t.localizedMessage?.let { "\n$it" }
            }
            // Here the errorCode argument goes through unmapped, and the finish message is
            // t.message rather than errorMsg.
            finishWithResult("error", errorCode = errorCode, errorMsg = t.message)
        }
    }

    /**
     * Retry tap handler of the bad-response retry screen.
     */
    fun onJsonExceptionRetryClicked(loaderBinding: MainLayoutBinding, onRetry: (() -> Unit)?, view: View) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // Log tag: simple name of the calling class, without anonymous-class suffixes
        val element = StackTraceUtil.caller("Throwable().stackTrace")
        var tag = element?.className?.substringAfterLast('.')
            ?: loaderBinding.javaClass.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        // The logged count is the value before this tap's increment.
        val message = "showJsonExceptionRetry: onRetry clicked $retryCount"
        if (!LogUtils.appendAndLog(builder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtil.caller("Throwable().stackTrace")
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: loaderBinding.javaClass.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }

        // Counted before the action runs, so a showJsonExceptionRetry called from within the
        // action already sees the new count.
        retryCount++
        if (onRetry != null) {
            // With an action, it runs and the error screen hides if the activity is still active;
            // without one, the retry screen is shown again with the current title text, no error
            // code and an empty action.
            onRetry()
            if (ActivityStateUtils.isActive(this)) showErrorScreen(false)
        } else showJsonExceptionRetry(null, null, loaderBinding.tvRetryTitle.text?.toString()) {}
    }
}
