package co.belrabex.hyperkyc.ui

import android.app.Application
import android.os.Build
import android.view.View
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.BaseActivity
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.DynamicFormConfigLookup
import co.belrabex.hyperkyc.HVErrorException
import co.belrabex.hyperkyc.LoaderBinding
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.LogWriter
import co.belrabex.hyperkyc.LogWriter2
import co.belrabex.hyperkyc.StackTraceUtils
import co.belrabex.hyperkyc.data.models.result.HyperKycError
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import logging.Logger.LogLevel

/**
 * Hosts the main flow. It logs each entry point at debug level and ends the session through
 * finishWithStatus on bridge errors.
 */
class HKMainActivity : BaseActivity() {
    lateinit var dynamicFormConfigLookup: DynamicFormConfigLookup
    /**
     * Counts retry clicks on the JSON-exception screen. The shown code only increments it, in
     * onJsonExceptionRetryClicked.
     */
    var retryCount = 0
    /**
     * Holds the most recent job started by updateEndState, so that the next call can cancel it.
     */
    var job: Job? = null

    fun updateEndState(
        isLoading: Boolean,
        isSuccess: Boolean?,
        isAPISuccess: Boolean,
        onFailAction: () -> Unit
    ) {
        val level = LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // Log tag: simple name of the calling class, without anonymous-class suffixes
        val element = StackTraceUtils.callerFrame("Throwable().stackTrace")
        // Falls back to this class's canonical name when no caller frame is found, and to "N/A"
        // when that name is null too.
        var tag = element?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Android rejects log tags longer than 23 characters before API 26. For example, a
        // 30-character class name keeps only its first 23 characters there.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "updateEndState() called with: isLoading = $isLoading, isSuccess = $isSuccess, isAPISuccess = $isAPISuccess, onFailAction = $onFailAction"
        if (!LogWriter.writeLine(builder.append(tag).append(" - "), message, " ", logger, level)) {
            // Any reflection failure yields an empty package name. An empty name fails the
            // contains check below, so the debug branch is skipped.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            // This fallback runs only when LogWriter did not write the line, debug is enabled, and
            // the host package name contains "co.belrabex".
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtils.callerFrame("Throwable().stackTrace")
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                onFailAction.toString()
            }
        }
        // Cancels any pending end-state job so that only the latest call can trigger onFailAction.
        // Without this, rapid repeated calls could each fire it.
        job?.cancel()
        job = lifecycleScope.b {
            // A null isSuccess does not count as failure on its own. The fail action runs only
            // when loading has stopped and either isSuccess is false or the API call failed.
            if (!isLoading && (isSuccess == false || !isAPISuccess)) {
                onFailAction()
            }
        }
    }

    /**
     * Routes bridge failures. An HVErrorException may be treated as a user cancellation; any other
     * throwable always finishes the activity with status "error".
     */
    fun processHVBridgeError(method: String, t: Throwable, errorCode: Int?, errorMsg: String?) {
        val level = LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // Log tag: simple name of the calling class, without anonymous-class suffixes
        val element = StackTraceUtils.callerFrame("Throwable().stackTrace")
        var tag = element?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "processHVBridgeError() called with: method = $method, t = $t, errorCode = $errorCode, errorMsg = $errorMsg"
        if (!LogWriter.writeLine(builder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtils.callerFrame("Throwable().stackTrace")
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                t.toString()
            }
        }
        if (t is HVErrorException) {
            val errorLevel = LogLevel.ERROR
            val errorLogger = Logger.getInstance()
            val errorBuilder = StringBuilder()
            val errorElement = StackTraceUtils.callerFrame("Throwable().stackTrace")
            var errorTag = errorElement?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val errorMatcher = AnonymousSuffixPattern.pattern.matcher(errorTag)
            if (errorMatcher.find()) {
                errorTag = errorMatcher.replaceAll("")
            }
            if (errorTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                errorTag = errorTag.substring(0, 23)
            }
            // When hvError is null, the message shows "null" in place of the error text.
            val errorMessage = "processHVBridgeError: $method: hvError: ${t.hvError?.errorMessage}, hvResponse: ${t.hvResponse}"
            LogWriter2.writeLine(errorBuilder.append(errorTag).append(" - "), errorMessage, " ", errorLogger, errorLevel)
            val errorPackageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && errorPackageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtils.callerFrame("Throwable().stackTrace")
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.pattern.matcher(debugTag)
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
            // Starts as true so that only a user cancellation consults the flow-back handler. For
            // other errors the value only appears in the log line below.
            var flowBackHandled = true
            if (isUserCancellation) {
                // Only a user cancellation asks the flow-back handler to step back. Its result
                // decides whether the activity must still finish.
                flowBackHandled = flowBackHandler().handleFlowBack()
            }
            val cancelLevel = LogLevel.DEBUG
            val cancelLogger = Logger.getInstance()
            val cancelBuilder = StringBuilder()
            val cancelElement = StackTraceUtils.callerFrame("Throwable().stackTrace")
            var cancelTag = cancelElement?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val cancelMatcher = AnonymousSuffixPattern.pattern.matcher(cancelTag)
            if (cancelMatcher.find()) {
                cancelTag = cancelMatcher.replaceAll("")
            }
            if (cancelTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                cancelTag = cancelTag.substring(0, 23)
            }
            val cancelMessage = "processHVBridgeError() isUserCancellation: $isUserCancellation, flowBackHandled: $flowBackHandled"
            if (!LogWriter.writeLine(cancelBuilder.append(cancelTag).append(" - "), cancelMessage, " ", cancelLogger, cancelLevel)) {
                val cancelPackageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isDebugEnabled() && cancelPackageName.contains("co.belrabex")) {
                    val debugElement = StackTraceUtils.callerFrame("Throwable().stackTrace")
                    var debugTag = debugElement?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugMatcher = AnonymousSuffixPattern.pattern.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                }
            }
            // The activity finishes for every non-cancellation error, and for a user cancellation
            // only when the flow-back handler reports it did not handle the back step. A handled
            // cancellation leaves the activity running.
            if (!isUserCancellation || !flowBackHandled) {
                finishWithStatus(
                    if (isUserCancellation) "user_cancelled" else "error",
                    errorCode = HyperKycError.mapIfRequired(errorCode),
                    errorMessage = errorMsg ?: t.message,
                )
            }
        } else {
            val errorLevel = LogLevel.ERROR
            val errorLogger = Logger.getInstance()
            val errorBuilder = StringBuilder()
            val errorElement = StackTraceUtils.callerFrame("Throwable().stackTrace")
            var errorTag = errorElement?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val errorMatcher = AnonymousSuffixPattern.pattern.matcher(errorTag)
            if (errorMatcher.find()) {
                errorTag = errorMatcher.replaceAll("")
            }
            if (errorTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                errorTag = errorTag.substring(0, 23)
            }
            val errorMessage = "processHVBridgeError: $method"
            val messageBuilder = errorBuilder.append(errorTag).append(" - ").append(errorMessage).append(' ')
            // The localized message goes on its own line. When the throwable has no localized
            // message, nothing is appended after the method name.
            LogUtils.writeLine(messageBuilder, t.localizedMessage?.let { "\n$it" } ?: "", errorLogger, errorLevel)
            val errorPackageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && errorPackageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtils.callerFrame("Throwable().stackTrace")
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                t.localizedMessage?.let { "\n$it" }
            }
            finishWithStatus("error", errorCode = errorCode, errorMessage = t.message)
        }
    }

    /**
     * Logs the click, counts it, then either runs the caller's retry callback or shows the retry
     * screen again.
     */
    fun onJsonExceptionRetryClicked(loaderBinding: LoaderBinding, onRetry: (() -> Unit)?, view: View) {
        val level = LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // Log tag: simple name of the calling class, without anonymous-class suffixes
        val element = StackTraceUtils.callerFrame("Throwable().stackTrace")
        var tag = element?.className?.substringAfterLast('.')
            ?: loaderBinding.javaClass.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "showJsonExceptionRetry: onRetry clicked $retryCount"
        if (!LogWriter.writeLine(builder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtils.callerFrame("Throwable().stackTrace")
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: loaderBinding.javaClass.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }

        // Incremented after logging, so the logged count is the value before this click. The first
        // click logs 0.
        retryCount++
        onRetry?.invoke() ?: lifecycleScope.launch {
            showJsonExceptionRetry()
        }
    }
}
