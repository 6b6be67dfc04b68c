package co.belrabex.hyperkyc.ui

import Jg.A0_2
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
import co.belrabex.hyperkyc.DynamicFormConfigLookup
import co.belrabex.hyperkyc.HKBaseActivity
import co.belrabex.hyperkyc.HKUtils
import co.belrabex.hyperkyc.HyperKycSession
import co.belrabex.hyperkyc.LogTagPatterns
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.MainLayoutBinding
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.StackTraceUtils
import co.belrabex.hyperkyc.UIConfigProvider
import co.belrabex.hyperkyc.WorkflowController
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import java.util.Objects
import kotlinx.coroutines.launch
import logging.AppLogger

internal class HKMainActivity : HKBaseActivity() {
    private lateinit var workflowController: WorkflowController
    private lateinit var backPressHandler: BackPressHandler

    private var onBackInvokedCallback: OnBackInvokedCallback? = null
    lateinit var formWebViewDriver: HyperKycSession

    private var isFlowInProgress: Boolean = false

    private val facePreviewTag: String = "hvFacePreview"

    // Binds the views of hk_activity_main, failing on the first required view that is missing
    val binding: MainLayoutBinding by lazy {
        // Inflated with no parent and not attached; the root must be a ConstraintLayout or the
        // cast below throws ClassCastException.
        val view = layoutInflater.inflate(R.layout.hk_activity_main, null, false)
        val rootLayout = view as ConstraintLayout
        // missingId always holds the ID last looked up, so the exception below names the first
        // missing view in the order btnCancel, btnRetry, flContent, lavLoader, tvRetryTitle.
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
                            // rootLayout fills both of the first two arguments.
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
        // getResourceName throws Resources.NotFoundException if the ID has no resource name, which
        // would replace the NullPointerException below.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    private var isErrorShown: Boolean = false
    private var attemptCount: Int = 1

    private var isBackPressBlocked: Boolean = false
    /**
     * Registered as a field initialiser because AndroidX requires registration before the activity
     * reaches STARTED.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleActivityResult(result)
        }

    private var requestCount: Int = 0
    private var pendingJob: A0_2? = null

    /**
     * Looked up by ID on every access; nothing is cached.
     */
    override val contentView: View
        get() = findViewById(R.id.HKMainActivityContent)

    /**
     * Logs the call, then advances the workflow through mainVM.
     */
    fun flowForwardOrFinish() {
        val level = AppLogger.Level.DEBUG
        val logger = AppLogger.getInstance()
        val logBuilder = StringBuilder()
        val callerElement = StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
        var tag = callerElement?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        // Anonymous-class parts matched by the pattern are removed, so the tag names the enclosing
        // class.
        val tagMatcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(tag)
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        // Log tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        // The block below runs only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(logBuilder, tag, " - flowForwardOrFinish() called ", logger, level)) {
            // Resolve the host app's package name via reflection
            val appPackageName = runCatching {
                // Any failure in the reflective lookup falls back to the default, so the package
                // check below is false.
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (HKUtils.isLoggingEnabled()) {
                // The caller tag is only recomputed when logging is enabled and the host package
                // name contains this prefix.
                if (appPackageName.contains("co.belrabex")) {
                    val debugCallerElement =
                        StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
                    var debugTag = debugCallerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugTagMatcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(debugTag)
                    if (debugTagMatcher.find()) {
                        debugTag = debugTagMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag = debugTag.substring(0, 23)
                    }
                }
            }
        }
        // Runs whatever the logging branch above did.
        mainVM.flowForward()
    }

    fun endFlow() {
        // The trailing lambda is empty, so nothing runs once the end state is applied.
        updateEndState(true, null, false) {}
    }

    /**
     * Shows the error and retry view instead of retrying right away; the base retryFT runs only
     * from the cancel action.
     */
    override fun retryFT(
        status: String,
        data: HyperKycData?,
        errorCode: Int?,
        errorMessage: String?,
        performReviewFinish: Boolean,
        performStatePush: Boolean
    ) {
        val level = AppLogger.Level.DEBUG
        val logger = AppLogger.getInstance()
        val logBuilder = StringBuilder()
        val callerElement = StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
        var tag = callerElement?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val tagMatcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(tag)
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        // Log tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        // Unlike the other methods, the tag and separator go into the builder before appendAndLog,
        // and the message is passed as the second argument.
        val prefixedBuilder = logBuilder.append(tag).append(" - ")
        val logMessage = "retryFT() called with: status = $status, data = $data, errorCode = $errorCode, errorMessage = $errorMessage, performReviewFinish = $performReviewFinish, performStatePush = $performStatePush"
        if (!LogUtils.appendAndLog(prefixedBuilder, logMessage, " ", logger, level)) {
            // Resolve the host app's package name via reflection
            val appPackageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (HKUtils.isLoggingEnabled()) {
                if (appPackageName.contains("co.belrabex")) {
                    val debugCallerElement =
                        StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
                    var debugTag = debugCallerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugTagMatcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(debugTag)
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
        // Content is hidden while the retry view is shown; only the cancel path below makes it
        // visible again.
        binding.flContent.visibility = View.GONE
        showErrorRetry(
            true,
            111,
            errorMessage = getString(R.string.hk_api_error_message),
            onCancel = {
                if (DynamicFormConfigLookup.isEnabled(this@HKMainActivity)) {
                    // Runs in lifecycleScope, so the base retryFT call is cancelled if the
                    // activity's lifecycle is destroyed first.
                    lifecycleScope.launch {
                        super@HKMainActivity.retryFT(
                            status,
                            data,
                            errorCode,
                            errorMessage,
                            performReviewFinish,
                            performStatePush
                        )
                    }
                    // Hides the error view, shows content again and clears isErrorShown.
                    showErrorRetry(false)
                    binding.flContent.visibility = View.VISIBLE
                    isErrorShown = false
                }
            }
        )
    }

    /**
     * Hooks up loader, retry and cancel buttons; the UI config and loader are set up
     * asynchronously, so they may not be ready when this returns.
     */
    fun initViews() {
        val level = AppLogger.Level.DEBUG
        val logger = AppLogger.getInstance()
        val logBuilder = StringBuilder()
        val callerElement = StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
        var tag = callerElement?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val tagMatcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(tag)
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
            if (HKUtils.isLoggingEnabled()) {
                if (appPackageName.contains("co.belrabex")) {
                    val debugCallerElement =
                        StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
                    var debugTag = debugCallerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugTagMatcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(debugTag)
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
        // The UI config is applied on the IO dispatcher first, and only then is the loader set up
        // on the main thread.
        lifecycleScope.launch {
            CoroutineRunner.runOnIO { applyHKUIConfig(this@HKMainActivity) }
            CoroutineRunner.runOnMain { setupLoader(lavLoader) }
        }
        val btnRetry = layout.btnRetry
        // A retry tap goes through handleBackPress, the same path as a back press.
        btnRetry.setOnClickListener { handleBackPress() }
        UIConfigProvider.get().customisePrimaryButton(btnRetry)

        UIConfigProvider.get().customiseSecondaryButton(layout.btnCancel)
        // Cleared after customisePrimaryButton, so any icon the customisation set is removed.
        btnRetry.icon = null
    }

    /**
     * Prefers the configured network error text and falls back to the bundled API error string.
     */
    fun getNetworkErrorMessage(): String {
        val level = AppLogger.Level.DEBUG
        val logger = AppLogger.getInstance()
        val logBuilder = StringBuilder()
        val callerElement = StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
        var tag = callerElement?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val tagMatcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(tag)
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
            if (HKUtils.isLoggingEnabled()) {
                if (appPackageName.contains("co.belrabex")) {
                    val debugCallerElement =
                        StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
                    var debugTag = debugCallerElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugTagMatcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(debugTag)
                    if (debugTagMatcher.find()) {
                        debugTag = debugTagMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag = debugTag.substring(0, 23)
                    }
                }
            }
        }
        // If there is no "commons" group, or asNonEmptyString gives null for the looked-up text,
        // the bundled hk_api_error_message string is returned.
        val commonTexts = mainVM.textConfigs["commons"]
        return HKUtils.asNonEmptyString(
            if (commonTexts != null) HKUtils.getText(commonTexts, "hk_api_network_error_text") else null
        ) ?: getString(R.string.hk_api_error_message)
    }
}
