/*
 * Turns a throwable into an error code and message, logs them at error level and sends them back
 * through the activity as a WebViewNativeResponse. The activity's resolveError does the
 * translation. The log tag comes from the calling stack frame, with the anonymous-class suffix
 * removed and the tag cut to 23 characters on older API levels. The result is null when the
 * throwable resolves to nothing, so the caller can tell that no response went out. It is Unit once
 * the response has been sent.
 */
package co.belrabex.hyperkyc.webCore.ui

import kotlinx.coroutines.CoroutineScope
import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse
import app.logging.Logger

internal class BrowserErrorHandler(private val activity: HKWebCoreActivity, private val throwable: Throwable){
    suspend fun handle(scope: CoroutineScope): Unit? {
        // When resolveError gives null, nothing is logged or sent and the caller gets null rather
        // than Unit.
        val pair = HKWebCoreActivity.resolveError(activity, throwable) ?: return null
        val errorCode = pair.first
        val errorMsg = pair.second

        val level = Logger.LogLevel.ERROR
        val logger = Logger.getInstance()
        val logBuilder = StringBuilder()
        // Tag is the calling class name, falling back to the scope's class name
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: scope.javaClass.canonicalName
            ?: "N/A"
        // Every match of the suffix pattern is removed, not only the first, because replaceAll
        // runs once find has matched.
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Tags longer than 23 characters are not allowed below API 26
        val logTag = if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
        // The builder already holds the tag and " - " when the message about the error code and
        // message is appended.
        LogUtils.appendAndLog(
            logBuilder.append(logTag).append(" - "),
            "handleBrowserError(): errorCode = $errorCode, errorMsg = $errorMsg",
            " ", logger, level
        )
        // Any failure here, such as a missing class, a missing method or a result that is not an
        // Application, becomes null instead of an exception.
        val context = runCatching {
            Class.forName("android.app.AppGlobals")
                .getMethod("getInitialApplication")
                .invoke(null) as? Application
        }.getOrNull()
        // A null context gives an empty package name, which fails the startsWith check below.
        val packageName = context?.packageName ?: ""

        if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
            // Resolves the debug tag only; nothing is logged here
            var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                ?.className?.substringAfterLast('.')
                ?: scope.javaClass.canonicalName
                ?: "N/A"
            val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
            if (debugMatcher.find()) {
                debugTag = debugMatcher.replaceAll("")
            }
            if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                debugTag.substring(0, 23)
            }
        }

        // The response is sent only after logging, and it always carries the resolved code and
        // message.
        activity.sendResponse(WebViewNativeResponse(errorCode = errorCode, errorMessage = errorMsg))
        return Unit
    }

}
