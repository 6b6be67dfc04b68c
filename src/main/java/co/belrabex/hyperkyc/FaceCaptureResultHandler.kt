/*
 * Turns the face-capture callback into a resumed coroutine: onResult logs the outcome, then
 * resumes the continuation with the response on success or with an HVErrorException otherwise. The
 * log tag is the simple class name of the caller's stack frame, falling back to the activity's
 * canonical name and then "N/A". A result succeeds when there is no error, a response exists, and
 * either validation is skipped or the response passes the allowed status codes. Each resume is
 * guarded by isActive, so a cancelled or already resumed continuation is left alone.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.app.Application
import android.os.Build
import co.belrabex.hypersnapsdk.listeners.FaceCaptureCompletionHandler
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse
import kotlinx.coroutines.CancellableContinuation
import app.logging.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class FaceCaptureResultHandler(
    private val activity: Activity?,
    private val skipValidation: Boolean,
    private val allowedStatusCodes: List<Int>,
    private val screenName: String,
    private val continuation: CancellableContinuation<HVResponse>,
) : FaceCaptureCompletionHandler {
    override fun onResult(
        hvError: HVError?,
        hvResponse: HVResponse?,
    ) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className
            ?.substringAfterLast('.')
            ?: activity?.javaClass?.canonicalName
            ?: "N/A"
        // Removes whatever the anonymousSuffix pattern matches from the tag.
        val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        // Log tags were limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message =
            "performFaceCapture() finished with: hvError = [${hvError?.errorMessage}], allowedStatusCodes = $allowedStatusCodes, isSuccess = ${hvResponse.isSuccess(allowedStatusCodes)}, hvResponse = [$hvResponse]"
        // The fallback below runs only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(StringBuilder().append(tag).append(" - "), message, " ", logger, level)) {
            // Reads the package name through AppGlobals by reflection; any failure gives an empty
            // string, which fails the prefix check.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className
                    ?.substringAfterLast('.')
                    ?: activity?.javaClass?.canonicalName
                    ?: "N/A"
                val debugTagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugTagMatcher.find()) {
                    debugTag = debugTagMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                // parts of the debug log message; they are evaluated but not written anywhere
                hvError?.errorMessage
                allowedStatusCodes.toString()
                hvResponse.isSuccess(allowedStatusCodes)
                hvResponse.toString()
            }
        }
        if (hvError == null && hvResponse != null) {
            // The status codes are copied into a new ArrayList for the check; with skipValidation
            // true, any error-free, non-null response succeeds.
            if (skipValidation || hvResponse.isSuccess(ArrayList(allowedStatusCodes))) {
                if (!skipValidation) {
                    // Response details are logged only when validation actually ran.
                    DebugFlags.log {
                        ResponseLogBlock(
                            response = hvResponse,
                            screenName = screenName,
                        ).invoke()
                    }
                }
                if (continuation.isActive) {
                    continuation.resume(hvResponse)
                }
                return
            }
        }
        // Reached when hvError is non-null, hvResponse is null, or validation fails; both values
        // travel in the exception.
        if (continuation.isActive) {
            continuation.resumeWithException(HVErrorException(hvError, hvResponse))
        }
    }
}
