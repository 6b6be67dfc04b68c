package co.belrabex.hyperkyc.ui

import android.app.Application
import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import co.belrabex.hyperkyc.BaseActivity
import co.belrabex.hyperkyc.DynamicFormConfigLookup
import co.belrabex.hyperkyc.HyperKycSession
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.LogTagPatterns
import logging.Logger
import kotlinx.coroutines.launch
import kotlin.Lazy

class HKMainActivity : BaseActivity() {

    val viewModelDelegate: Lazy<*>
    var dynamicFormConfigLookup: DynamicFormConfigLookup? = null
    var onBackInvokedCallback: OnBackInvokedCallback? = null
    var hyperKycSession: HyperKycSession? = null
    var hasStarted: Boolean = false
    var ignoreBackPress: Boolean = false
    var containerViewId: Int = 0

    fun observeFinishWithResultState() {
        logDebug(StringBuilder(), logTag(), " - observeFinishWithResultState() called ")

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
            }
        }
    }

    fun observeUiState() {
        logDebug(StringBuilder(), logTag(), " - observeUiState() called ")

        lifecycleScope.b {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
            }
        }
    }

    fun setupOnBackInvokedCallback() {
        // OnBackInvokedDispatcher exists only from API 33; older versions reach onBackPressed
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Routing the system back callback into onBackPressed keeps one back-handling path on
            // every API level.
            this@HKMainActivity.onBackInvokedCallback = OnBackInvokedCallback {
                onBackPressed()
            }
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
        // While ignoreBackPress is set, back presses are dropped entirely, before any registered
        // callback gets a chance to run.
        if (ignoreBackPress) return
        // Enabled dispatcher callbacks take precedence, so the flow is cancelled only when nothing
        // else handles back.
        if (onBackPressedDispatcher.hasEnabledCallbacks()) {
            logDebug(StringBuilder(), logTag(), " - onBackPressed() called has callbacks ")
            onBackPressedDispatcher.onBackPressed()
        } else {
            logDebug(StringBuilder(), logTag(), " - onBackPressed() called has no callbacks ")
            // The cancellation result (error code 103) is sent only while the view model does not
            // report the flow as finished.
            if (!this@HKMainActivity.viewModel().isFinished()) {
                finishWithResult("user_cancelled", errorCode = 103)
            }
        }
    }

    // Log tag: simple name of the calling class, without anonymous-class suffix,
    // cut to 23 characters before API 26.
    private fun logTag(): String {
        var tag = (StackTraceUtil.callerElement("Throwable().stackTrace") as StackTraceElement?)
            ?.className
            ?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName
            ?: "N/A"
        val matcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Before API 26, log tags longer than 23 characters are rejected; a 30-character name
        // keeps its first 23.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        return tag
    }

    // Writes a debug log line; when the logger does not take it, the tag is looked up
    // again for belrabex packages in debug builds.
    private fun logDebug(builder: StringBuilder, text: String, suffix: String) {
        val logger = Logger.getInstance()
        if (!LogUtils.log(builder, text, suffix, logger, Logger.Level.DEBUG)) {
            // If the reflective lookup fails, the package name is empty, so the check below fails.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                logTag()
            }
        }
    }
}
