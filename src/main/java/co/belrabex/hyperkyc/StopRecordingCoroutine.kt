/*
 * Stops the fragment's camera preview and clears isRecording. If that fails with anything other
 * than cancellation, it builds a tag from the calling class and hands it with the message to
 * LogHelpers.appendAndLog at DEBUG level.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import logger.HVLogger

internal class StopRecordingCoroutine(private val fragment: VideoStatementV2Fragment) {

    suspend fun CoroutineScope.stopRecording() {
        try {
            fragment.facePreview.stopCamera()
            fragment.isRecording = false
        } catch (cause: Throwable) {
            // Rethrowing cancellation lets the coroutine cancel normally instead of treating it as
            // a logged failure.
            if (cause is CancellationException) throw cause
            val level = HVLogger.LogLevel.DEBUG
            val logger = HVLogger.Companion.getInstance()
            val builder = StringBuilder()
            // The tag is the caller's simple class name, else this class's canonical name, else
            // "N/A".
            var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                ?.className?.substringAfterLast('.')
                ?: this.javaClass.canonicalName
                ?: "N/A"
            // Strip anonymous class suffixes from the tag
            val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            // Before API 26 Android limits log tags to 23 characters, so a 30-character name keeps
            // only its first 23.
            val trimmedTag = if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag.substring(0, 23)
            } else {
                tag
            }
            val message = "stopRecording(): ${cause.localizedMessage}"
            // The branch below runs only when appendAndLog returns false.
            if (!LogHelpers.appendAndLog(builder.append(trimmedTag).append(" - "), message, " ", logger, level)) {
                // The package name comes by reflection from AppGlobals, and any failure there
                // yields "", which fails the package check below.
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                    // Tag and message are computed here but not printed
                    var fallbackTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: this.javaClass.canonicalName
                        ?: "N/A"
                    val fallbackMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                    cause.localizedMessage
                }
            }
        }
    }
}
