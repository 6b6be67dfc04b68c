/*
 * Handles each finish event from the view model by logging it with a tag taken from the calling
 * class, then ending the activity with the event's status, data, error details and review and
 * state-push flags. Both logging paths build the tag the same way: they take the caller's simple
 * class name, remove the anonymous suffix and cap the length. finishWithResult runs after the
 * logging for each event that gets that far without an exception.
 */
package co.belrabex.hyperkyc.ui

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.ui.models.FinishWithResultEvent
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.logging.Logger

internal class FinishResultCollector(private val scope: CoroutineScope, private val activity: HKMainActivity): FlowCollector<FinishWithResultEvent>{
    override suspend fun emit(event: FinishWithResultEvent) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // Uses the simple class name from the calling frame. If there is none, it falls back to
        // the scope's canonical class name, and to "N/A" when that is null, as it is for anonymous
        // or local classes.
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: scope.javaClass.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Tags are cut to 23 characters below API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "observeFinishWithResultState() event: $event"
        // The fallback branch below runs only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(builder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null) as Application).packageName
            }.getOrDefault("")
            // Runs only in debug mode when the host package contains co.belrabex; a failed
            // reflection lookup gives an empty name, which skips it.
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                var logTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: scope.javaClass.canonicalName ?: "N/A"
                val logTagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(logTag)
                if (logTagMatcher.find()) {
                    logTag = logTagMatcher.replaceAll("")
                }
                if (logTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    logTag = logTag.substring(0, 23)
                }
                Objects.toString(event)
            }
        }
        // Runs whichever logging path was taken, so every collected event finishes the activity.
        activity.finishWithResult(event.status, event.data, event.errorCode, event.errorMessage, event.performReviewFinish, event.performStatePush)
    }
}
