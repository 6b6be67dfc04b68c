/*
 * A TimerTask that on each run reads the root view of the session recorder's current window and,
 * once that view is laid out, sets the recorder's target height and asks the recorder to lay out
 * from that view. The target height is computed only while it is still 0, by scaling baseWidth to
 * the root view's aspect ratio and rounding up to an even number. Any throwable from these steps
 * is caught and logged at error level under a tag taken from the calling class, so it does not end
 * the Timer's thread.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import java.util.TimerTask
import app.logging.Logger

internal class LayoutPollTask(
    private val sessionRecorder: HVSessionRecorder
) : TimerTask() {
    
    override fun run() {
        val decorView = sessionRecorder.currentWindow.decorView
        val rootView = decorView.rootView
        
        // Before layout the width and height are 0, and the ratio below would come out NaN or
        // infinite.
        if (rootView.isLaidOut) {
            try {
                if (sessionRecorder.targetHeight == 0) {
                    val ratio = rootView.height.toFloat() / rootView.width.toFloat()
                    sessionRecorder.targetHeight = (ratio * sessionRecorder.baseWidth).toInt()
                    // Example: a 1024x1536 root gives a ratio of 1.5. With baseWidth 101 that is
                    // 151.5, truncated to 151, then bumped to 152.
                    if (sessionRecorder.targetHeight % 2 != 0) {
                        sessionRecorder.targetHeight += 1
                    }
                }
                sessionRecorder.layout(rootView)
            } catch (t: Throwable) {
                val level = Logger.LogLevel.ERROR
                val logger = Logger.getInstance()
                var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: javaClass.canonicalName ?: "N/A"
                val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
                if (matcher.find()) {
                    tag = matcher.replaceAll("")
                }
                // Tags are cut to 23 characters only below API 26, where Android's log tag length
                // limit applies.
                if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    tag = tag.substring(0, 23)
                }
                val builder = StringBuilder().append(tag).append(" - ")
                LogUtils.appendAndLog(builder, t.message ?: "null ", " ", logger, level)

                // Package name of the host app, read through the hidden AppGlobals API
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                // Only evaluated when the host app is inside the SDK's own package
                if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                    var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: javaClass.canonicalName ?: "N/A"
                    val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                    t.message
                }
            }
        }
    }
}
