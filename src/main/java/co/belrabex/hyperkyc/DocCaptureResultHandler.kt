/*
 * Turns the capture SDK's completion callback into the result of a suspended coroutine. onResult
 * logs the error, the allowed codes, the success check and the response. It then resumes the
 * stored continuation with the response on success, or with an HVErrorException on failure. Each
 * resume first checks continuation.isActive, so a cancelled or already resumed continuation is
 * left untouched and a repeated callback has no effect.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.app.Application
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import co.belrabex.hypersnapsdk.listeners.DocCaptureCompletionHandler
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse
import java.util.Objects
import kotlinx.coroutines.CancellableContinuation
import app.logging.Logger
import app.logging.Logger.LogLevel

/**
 * The activity is used only as the fallback class name for the log tag. The tag parameter goes to
 * ResponseLogBlock.
 */
internal class DocCaptureResultHandler(
    activity: AppCompatActivity?,
    private val skipValidation: Boolean,
    private val allowedStatusCodes: List<Int>,
    private val tag: String,
    continuation: CancellableContinuation<HVResponse>,
) : DocCaptureCompletionHandler {
    private val activity: Activity? = activity
    private val continuation: CancellableContinuation<HVResponse> = continuation

    override fun onResult(
        hvError: HVError?, hvResponse: HVResponse?,
    ) {
        val logLevel = LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var logTag = element?.className?.substringAfterLast('.')
            ?: activity?.javaClass?.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(logTag)
        if (matcher.find()) {
            logTag = matcher.replaceAll("")
        }
        if (logTag.length > 23 && Build.VERSION.SDK_INT < 26) {
            logTag = logTag.substring(0, 23)
        }
        // isSuccess is called here on a response that may be null, so it must accept a null
        // receiver.
        val message = "performDocCapture() finished with: hvError = [$hvError], allowedStatusCodes = $allowedStatusCodes, isSuccess = ${
            hvResponse.isSuccess(allowedStatusCodes)
        }, hvResponse = [$hvResponse]"
        // The block below runs only when LogUtils.appendAndLog returns false.
        if (!LogUtils.appendAndLog(builder.append(logTag).append(" - "), message, " ", logger, logLevel)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            // Runs only with debug logging on and a host package containing "co.belrabex"; any
            // reflection failure yields a name that fails this check.
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // Internal packages: the parts of the debug message are still evaluated
                val debugElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: activity?.javaClass?.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                Objects.toString(hvError)
                allowedStatusCodes.toString()
                hvResponse.isSuccess(allowedStatusCodes)
                Objects.toString(hvResponse)
            }
        }

        // Success needs no error, a non-null response, and either skipValidation set or a status
        // code accepted by allowedStatusCodes.
        if (hvError == null && hvResponse != null && (skipValidation || hvResponse.isSuccess(allowedStatusCodes))) {
            // The response is logged only when validation was applied and debug logging is on.
            if (!skipValidation) {
                val block = ResponseLogBlock(hvResponse, tag)
                if (DebugFlags.isDebugEnabled()) block.invoke()
            }
            // Resumes only when continuation.isActive is true; returning here keeps the failure branch
            // from resuming too.
            if (continuation.isActive) continuation.resumeWith(Result.success(hvResponse))
            return
        }
        // The failure branch also covers a non-null hvError that comes with a valid response. For
        // example, no error, skipValidation false and a status code outside allowedStatusCodes
        // gives HVErrorException(null, hvResponse).
        if (continuation.isActive) continuation.resumeWith(
            Result.failure(HVErrorException(hvError, hvResponse))
        )
    }
}
