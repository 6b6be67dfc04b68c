/*
 * Runs one barcode step as a suspend function over a coroutine scope and reports the outcome to
 * the web activity as a BarcodeNativeResponse. If the activity's state handler is enabled, it
 * disables it and restores saved data for the capture's tag on the main thread; otherwise it
 * decodes data from the capture. Any throwable becomes an error response carrying a code, a
 * message and a cancellation flag. The private helpers log with a tag built from the calling
 * class.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.data.models.result.HyperKycError
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.webCore.models.BarcodeNativeResponse
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import kotlinx.coroutines.CoroutineScope
import app.logging.Logger

internal class StartBarcodeFlowCoroutine2(private val activity: HKWebCoreActivity,
                                          private val capture: WorkflowUIState.BarcodeCapture)
    : suspend (CoroutineScope) -> Result<Unit> {
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
        cLogDebug(scope) { "startBarcodeFlow() called" }

        // Anything thrown while restoring, decoding or sending the success response is routed to
        // onFailure.
        return runCatching {
            // For low memory ram
            val stateHandler = activity.getStateComponent().stateHandler
            val hvData = if (stateHandler.enabled) {
                // Cleared before restoring, so saved state is used once; later calls take the
                // decode branch.
                stateHandler.enabled = false
                val moduleId = capture.tag
                // The restore runs on the main thread with the same scope, and its result becomes
                // hvData.
                CoroutineRunner.runOnMain { RetrieveStateCoroutine(stateHandler, moduleId)(scope) }
            } else UIConfigProvider.decode(activity, capture)

            activity.sendBarcodeResponse(
                BarcodeNativeResponse(hvData.toString(), null, null, false)
            )
        }.onFailure { t ->
            cLogError(scope) { "startBarcodeFlow() onFailure called with: t = [$t]" }
            var errorMessage :String? = null
            // This default is kept for throwables other than HVErrorException, or when hvError
            // carries no code.
            var errorCode:Int = 104
            var userCancelled = false

            // Send barcode response
            if (t is HVErrorException) {
                errorMessage = t.hvError?.errorMessage
                t.hvError?.errorCode?.let {
                    errorCode = it
                }
                // Code 3 keeps its raw value and sets userCancelled; any other code is passed
                // through HyperKycError.mapIfRequired. Example: hvError code 3 gives errorCode 3
                // with userCancelled true.
                if (t.hvError?.errorCode == 3){
                    userCancelled=true
                }else{
                    errorMessage = errorMessage?:t.hvError?.errorMessage
                    t.hvError?.run {
                        errorCode = HyperKycError.mapIfRequired(this.errorCode)!!
                    }
                }
            }
            activity.sendBarcodeResponse(
                BarcodeNativeResponse(null, errorMessage,errorCode, userCancelled)
            )
        }
    }

    // Caller's simple class name without anonymous-class suffixes, cut to 23 characters below API 26
    private inline fun logTag(scope: CoroutineScope?): String {
        // The tag falls back to the scope's canonical class name, then to "N/A".
        var tag = StackTraceUtil.caller("Throwable().stackTrace")?.className?.substringAfterLast('.')
            ?: scope?.javaClass?.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
    }

    private fun appPackageName(): String = runCatching {
        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
            .invoke(null) as Application).packageName
    }.getOrDefault("")

    private inline fun cLogDebug(scope: CoroutineScope?, message: () -> String) {
        val logger = Logger.getInstance()
        val builder = StringBuilder().append(logTag(scope)).append(" - ")
        // The package and debug check runs only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(builder, message(), " ", logger, Logger.LogLevel.DEBUG)) {
            val packageName = appPackageName()
            if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                logTag(scope)
            }
        }
    }

    private inline fun cLogError(scope: CoroutineScope?, message: () -> String) {
        val logger = Logger.getInstance()
        val builder = StringBuilder().append(logTag(scope)).append(" - ")
        // Error messages go to the logger at ERROR level whatever appendAndLog returns.
        LogUtils.appendAndLog(builder, message(), " ", logger, Logger.LogLevel.ERROR)
        val packageName = appPackageName()
        if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
            logTag(scope)
            message()
        }
    }
}
