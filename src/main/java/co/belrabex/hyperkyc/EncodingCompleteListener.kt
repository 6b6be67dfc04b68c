/*
 * Callback from VideoEncoder that hands a finished session recording back to HVSessionRecorder.
 * When encoding stops, it gives the recorder NoOpFileConsumer as its file consumer and runs the
 * optional onComplete action. When a file arrives, it logs, unregisters the recorder's activity
 * lifecycle listener from the application, and then either discards the recording or stores the
 * file on the recorder and passes it to the recorder's callback.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.content.Context
import android.os.Build
import java.io.File
import app.logging.Logger

internal class EncodingCompleteListener(
    private val recorder: HVSessionRecorder,
    override val context: Context,
    private val onComplete: NoArgAction?
) : VideoEncoder.Callback {
    override fun onEncodingStopped() {
        // The consumer is replaced before the action runs; a null onComplete is skipped.
        recorder.setFileConsumer(NoOpFileConsumer)
        onComplete?.invoke()
    }

    override fun onEncodingComplete(file: File) {
        printDebuggingLog()
        // Only done when a listener exists; context must then be an Application or the cast
        // throws.
        recorder.activityLifecycleListener?.let {
            (context as Application).unregisterActivityLifecycleCallbacks(it)
        }
        // A discarded recording never sets outputFile or reaches the callback.
        if (recorder.isDiscarded) {
            recorder.discardRecording()
        } else {
            // Set before the callback so the callback can already read outputFile.
            recorder.outputFile = file
            recorder.mCallback.invoke(file)
        }
    }

    private fun printDebuggingLog() {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val messageBuilder = StringBuilder()
        // Tag is the calling class name without anonymous-class suffixes, capped at 23 chars before API 26
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: EncodingCompleteListener::class.java.canonicalName ?: "N/A"
        val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogUtils.appendAndLog(
                messageBuilder,
                tag,
                " - onEncodingComplete() Session recording completed ",
                logger,
                level
            )
        ) {
            // Falls back to an empty string if the reflective lookup fails, so the package check
            // fails.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: EncodingCompleteListener::class.java.canonicalName ?: "N/A"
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
