/*
 * Connects the QR scanner's completion callback to a suspended coroutine. When the scan finishes,
 * it builds a log tag from the calling class, logs the error message and result at debug level,
 * and resumes the continuation with the JSON result or an HVErrorException.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.app.Application
import android.os.Build
import co.belrabex.hypersnapsdk.listeners.QRScannerCompletionHandler
import co.belrabex.hypersnapsdk.objects.HVError
import kotlinx.coroutines.CancellableContinuation
import app.logging.Logger
import org.json.JSONObject

class QrScanResultHandler(
    val activity: Activity,
    val continuation: CancellableContinuation<JSONObject>
) : QRScannerCompletionHandler {
    override fun onResult(e: HVError?, result: JSONObject?) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val logLine = StringBuilder()
        // The tag falls back from the caller's simple class name to the activity's canonical name,
        // then to N/A.
        val callerFrame = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = callerFrame?.className?.substringAfterLast('.')
            ?: activity.javaClass.canonicalName
            ?: "N/A"
        // Clean up the tag and keep it within 23 characters before API 26
        val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        // Anonymous-class suffixes matched by the shared pattern are removed before the length
        // check, so they do not count toward the limit.
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        // A 30-character tag on API 25 keeps only its first 23 characters; on API 26 and later it
        // stays whole.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val prefix = logLine.append(tag).append(" - ")
        val message = "performBarcodeCapture() finished with: hvError = [${e?.errorMessage}], hvResult = [$result]"
        // The second branch runs only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(prefix, message, " ", logger, level)) {
            // The package name is read by reflection on AppGlobals; any exception gives the
            // default, so the debug branch below is skipped.
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication")
                    .invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                val debugFrame = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugFrame?.className?.substringAfterLast('.')
                    ?: activity.javaClass.canonicalName
                    ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                e?.errorMessage
                result.toString()
            }
        }
        // Success needs both no error and a non-null result; any other pairing, including both
        // null, resumes with HVErrorException.
        if (e == null && result != null) {
            // The isActive checks stop a continuation that is cancelled or already resumed from
            // being resumed again.
            if (continuation.isActive) {
                continuation.resumeWith(Result.success(result))
            }
        } else if (continuation.isActive) {
            continuation.resumeWith(Result.failure(HVErrorException(e, null)))
        }
    }

}
