package co.belrabex.hyperkyc.ui

import android.app.Application
import android.os.Build
import android.view.View
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ActivityStateUtils
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.BaseActivity
import co.belrabex.hyperkyc.LoaderBinding
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.asStringOrNull
import co.belrabex.hyperkyc.forEachView
import co.belrabex.hyperkyc.isDebugLoggingEnabled
import co.belrabex.hyperkyc.valueFor
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import kotlinx.coroutines.launch
import logging.Logger

internal class HKMainActivity : BaseActivity() {

    internal var retryCount = 0
    private var errorShown = false
    private var retryHandler: BackPressHandler? = null

    public fun showJsonExceptionRetry(
            errorCode: Int?,
            retryTitleRes: Int?,
            retryError: String?,
            retryAction: () -> Unit
    ) {
        logDebug(
                "showJsonExceptionRetry() called with: show = true, retryTitleRes = $retryTitleRes, " +
                        "retryError = $retryError, errorCode = $errorCode"
        )
        errorShown = true
        binding.btnCancel.visibility = View.GONE
        binding.btnRetry.setOnClickListener {
            onJsonExceptionRetryClicked(retryAction)
        }
        // Text from the "commons" strings is used when present, otherwise the bundled resource.
        binding.btnRetry.text = asStringOrNull(
                getViewModel().strings["commons"]?.let { valueFor(it, "hk_retry_button_text") }
        ) ?: getString(R.string.hk_retry)

        binding.btnCancel.text = asStringOrNull(
                getViewModel().strings["commons"]?.let { valueFor(it, "hk_cancel_button_text") }
        ) ?: getString(R.string.hk_cancel)

        binding.btnCancel.setOnClickListener { onRetryClicked(errorCode, retryError) }

        retryError?.let { binding.tvRetryTitle.text = retryError }
        // A resource title is applied after the text, so it wins when both are given.
        retryTitleRes?.let { binding.tvRetryTitle.setText(it) }
        forEachView(binding.tvRetryTitle, binding.btnRetry) { it.visibility = View.VISIBLE }
        // After three retries, also offer the cancel button
        if (retryCount >= 3) binding.btnCancel.visibility = View.VISIBLE
    }

    fun showRetry(
            show: Boolean,
            errorCode: Int?,
            retryTitleRes: Int? = null,
            retryError: String?,
            retryAction: () -> Unit
    ) {
        logDebug("showRetry() called with: show = $show, retryTitleRes = $retryTitleRes, retryError = $retryError")
        var retryCount = 0
        if (show) errorShown = true
        binding.btnCancel.visibility = View.GONE
        binding.btnRetry.setOnClickListener {
            if (show) {
                // This counter is captured by the click listener, so it counts clicks since this
                // showRetry call; a later call starts again at zero.
                if (retryCount < 3) {
                    binding.lavLoader.visibility = View.VISIBLE
                } else {
                    binding.btnCancel.visibility = View.VISIBLE
                }
                retryCount++
            } else {
                // With show false, a click resets the count but still runs retryAction.
                retryCount = 0
            }
            retryAction()
            // The error screen is only touched while the activity is still active, since
            // retryAction may have finished it.
            if (ActivityStateUtils.isActive(this)) showErrorScreen(false)
        }
        binding.btnRetry.text = asStringOrNull(
                getViewModel().strings["commons"]?.let { valueFor(it, "hk_retry_button_text") }
        ) ?: getString(R.string.hk_retry)

        binding.btnCancel.text = asStringOrNull(
                getViewModel().strings["commons"]?.let { valueFor(it, "hk_cancel_button_text") }
        ) ?: getString(R.string.hk_cancel)

        binding.btnCancel.setOnClickListener { onRetryClicked(errorCode, retryError) }

        retryError?.let { binding.tvRetryTitle.text = retryError }
        retryTitleRes?.let { binding.tvRetryTitle.setText(it) }
        forEachView(binding.tvRetryTitle, binding.btnRetry) {
            it.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    fun onRetryClicked(idFirst: Int?, retryError: String?) {
        handleRetryFlow(
                "error",
                getViewModel().hyperKycData,
                idFirst,
                retryError,
                ActivityStateUtils.isActive(this),
                ActivityStateUtils.isActive(this)
        )
        showErrorScreen(false)
    }

    private fun onJsonExceptionRetryClicked(retryAction: () -> Unit) {
        retryAction()
        if (ActivityStateUtils.isActive(this)) showErrorScreen(false)
    }

    fun handleModuleFailure(onFailure: suspend () -> Unit) {
        logDebug("handleModuleFailure() called")
        errorShown = true

        // Content stays hidden while the error shows; the retry action makes it visible again.
        binding.flContent.visibility = View.GONE
        val errorMessage = defaultErrorMessage()
        showRetry(
                show = true,
                errorCode = 111,
                retryError = errorMessage,
                retryAction = {
                    if (ActivityStateUtils.isActive(this)) {
                        lifecycleScope.launch { onFailure() }
                        showErrorScreen(false)
                        binding.flContent.visibility = View.VISIBLE
                        this@HKMainActivity.errorShown = false
                    }
                }
        )
    }

    fun handleCustomApiExceptions(
            apiFlowUIState: WorkflowUIState.ApiCall,
            errorCode: Int?,
            errorMessage: String?,
            forceError: Boolean
    ) {
        logDebug("handleCustomApiExceptions() called with: apiFlowUIState = $apiFlowUIState")
        errorShown = true
        binding.flContent.visibility = View.GONE
        // Only 5xx server errors, or callers forcing it, get an in-place retry screen; every other
        // code, including a null one, goes to handleRetryFlow.
        if (errorCode in 500..599 || forceError) {
            // A null or blank message falls back to a generic text so the retry title is never
            // empty.
            val errorMessage = errorMessage?.takeIf { !it.isBlank() }
                    ?: "Something is wrong with the API response"
            showJsonExceptionRetry(
                    errorCode = errorCode,
                    retryTitleRes = null,
                    retryError = errorMessage,
                    retryAction = {
                        if (ActivityStateUtils.isActive(this@HKMainActivity)) {
                            lifecycleScope.launch { runApiflow(apiFlowUIState) }
                            showErrorScreen(false)
                            errorShown = false
                        }
                    }
            )
            // The loader is hidden after the retry UI is set up, so only the retry screen stays
            // visible.
            binding.lavLoader.visibility = View.GONE
        } else
            handleRetryFlow(
                    "error",
                    getViewModel().hyperKycData,
                    errorCode,
                    errorMessage,
                    ActivityStateUtils.isActive(this),
                    ActivityStateUtils.isActive(this)
            )
    }

    // Writes a debug line tagged with the calling class name
    private fun logDebug(message: String) {
        val level = Logger.Level.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val tag = callerTag()
        // The fallback below runs only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(builder.append(tag).append(" - "), message, " ", logger, level)) {
            // Any failure of the reflective package lookup is swallowed.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (isDebugLoggingEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    // Only the tag lookup is left here; the platform log call is not present
                    callerTag()
                }
            }
        }
    }

    // Class name of the caller without anonymous suffixes, cut to 23 characters before API 26
    private fun callerTag(): String {
        // Uses the simple class name of the calling frame, then this class's canonical name, then
        // "N/A".
        var tag = StackTraceUtil.callerFrame("Throwable().stackTrace")?.className
                ?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName
                ?: "N/A"
        val matcher = AnonymousSuffixPattern.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Older Android limits log tags to 23 characters, so a 30-character name keeps its first
        // 23.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        return tag
    }

    /**
     * Bound on first use, so root must exist before any method here touches binding.
     */
    private val binding by lazy { LoaderBinding.bind(root) }
}
