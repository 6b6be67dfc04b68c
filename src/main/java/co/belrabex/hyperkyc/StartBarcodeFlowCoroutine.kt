/*
 * Runs the barcode step of a workflow. StartBarcodeFlowCoroutine gets a JSON object either from
 * saved state in the view model's data source or by decoding the capture with UIConfigProvider. It
 * passes that object's qr and status strings to the view model and then moves the flow on. Every
 * step runs inside runCatching, so a failure, including a saved HVError, is logged and passed to
 * processHVBridgeError. The failure is also returned as the Result. createLogTag and
 * isInternalDebugApp are shared helpers.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import kotlinx.coroutines.CoroutineScope
import app.logging.Logger

/**
 * Builds the log tag from the calling class name, falling back to the receiver's class name.
 * Anonymous class suffixes are removed and the tag is cut to 23 characters below API 26.
 */
internal fun createLogTag(receiver: Any?): String {
    val element = StackTraceUtil.caller("Throwable().stackTrace")
    var tag = element?.className?.substringAfterLast('.')
        ?: receiver?.javaClass?.canonicalName
        ?: "N/A"
    val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
}

/**
 * True when debug mode is on and the host application's package belongs to co.belrabex.
 */
internal fun isInternalDebugApp(): Boolean {
    // Any reflection or cast failure yields an empty package name, so the check returns false.
    val packageName = runCatching {
        val application = Class.forName("android.app.AppGlobals")
            .getMethod("getInitialApplication")
            .invoke(null) as Application
        application.packageName
    }.getOrDefault("")
    return DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")
}

internal class StartBarcodeFlowCoroutine(
    private val activity: HKMainActivity,
    private val capture: WorkflowUIState.BarcodeCapture
) {

    suspend operator fun invoke(scope: CoroutineScope): Result<Unit> {
        val debugLogger = Logger.getInstance()
        if (!LogUtils.appendAndLog(
                StringBuilder(),
                createLogTag(scope),
                " - startBarcodeFlow() called ",
                debugLogger,
                Logger.LogLevel.DEBUG
            )
        ) {
            if (isInternalDebugApp()) createLogTag(scope)
        }

        return runCatching {
            // The flag is turned off before reading, so saved state is used once and later calls
            // decode instead.
            val json = if (activity.viewModel.dataSource.enabled) {
                activity.viewModel.dataSource.enabled = false
                CoroutineRunner.runOnMain {
                    // capture.tag serves as the module id; a null result throws at !!, which
                    // runCatching turns into a failure.
                    RetrieveStateCoroutine(activity.viewModel.dataSource, capture.tag)(scope)!!
                }
            } else {
                UIConfigProvider.decode(activity, capture)
            }

            // getString throws when a key is missing, and that also lands in onFailure.
            activity.viewModel.changeBarcodeStatusAndSize(
                capture.tag,
                json.getString("qr"),
                json.getString("status")
            )
            // Reached only after the status update succeeded.
            activity.flowForwardOrFinish()
        }.onFailure { t ->
            val errorLogger = Logger.getInstance()
            LogUtils.appendAndLog(
                StringBuilder().append(createLogTag(scope)).append(" - "),
                "startBarcodeFlow() onFailure called with: t = [$t]",
                " ",
                errorLogger,
                Logger.LogLevel.ERROR
            )
            if (isInternalDebugApp()) createLogTag(scope)

            // Only HVErrorException supplies a code and message; any other throwable gets code 104
            // and a null message.
            val hvError = (t as? HVErrorException)?.hvError
            val errorMessage = hvError?.errorMessage
            // 104 is used when no HVError carries its own code
            val errorCode = hvError?.errorCode ?: 104

            activity.processHVBridgeError(
                "startBarcodeFlow",
                t,
                errorCode,
                errorMessage
            )
        }
    }
}
