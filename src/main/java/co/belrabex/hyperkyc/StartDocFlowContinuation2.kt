/*
 * Runs the document step of the workflow. It either restores doc data saved by the low-memory
 * state handler or captures a new document, then stores the result in the view model and shows the
 * loading fragment. After that it moves the flow forward, opens the end-state screen or finishes
 * with an error. Failures, including a rethrown HVErrorException, are turned into an error code
 * and message in onFailure. The logTag, initialApplicationPackageName and logDebug helpers serve
 * the logging in this package.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import androidx.core.os.bundleOf
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import kotlinx.coroutines.CoroutineScope
import app.logging.Logger

// Body of the coroutine launched by HKMainActivity.startDocFlow.
internal suspend fun CoroutineScope.startDocFlowContinuation(
    activity: HKMainActivity,
    capture: WorkflowUIState.DocCapture
): Result<Unit> {
    logDebug("startDocFlow() called")
    // onFailure handles the error but returns the same Result, so a failure still reaches the
    // caller as a failed Result.
    return runCatching {
        val docData = if (activity.viewModel.dataSource.isEnabled()) {
            logDebug("startDocFlow: retrieving saved docData state")
            activity.viewModel.dataSource.disable()
            // dataSource is the LowMemoryStateHandler whose saved state is read here; that call
            // also runs its clearStorage.
            val restored = retrieveStateContinuation(activity.viewModel.dataSource, capture.tag)
            restored.side = capture.side
            logDebug("startDocFlow: docData : $restored")
            restored
        } else {
            val transactionId = activity.hyperKycConfig.transactionId
            val hvResponse = UIConfigProvider.captureDocument(activity, transactionId, capture)
            HyperKycData.DocData.from(activity.viewModel.gson, capture.side, hvResponse)
        }

        activity.viewModel.updateDocData(capture, docData)
        val fragment = LoadingFragment()
        val textConfigs = capture.textConfigs
        val loadingArgs = bundleOf("textConfigs" to (textConfigs as? Map<*, *>))
        activity.showFragment(fragment, loadingArgs)

        val details = docData.responseBody?.result?.details
        val detailSize = details?.size ?: 0
        // Absent details count as zero. Two or more entries mark multiple documents and make
        // isDocOK false even for an allowed status.
        val multipleDetected = detailSize > 1
        // Only an exact true from resolveFlag enables the end-state screen; null counts as false.
        val documentEnd = activity.viewModel.resolveFlag(capture.showEndState, false) == true
        val seamless = activity.viewModel.resolveFlag(capture.isSuccess, null)

        val isDocOK = docData.isSuccess(capture.allowedStatusCodes) && !multipleDetected

        // disableOCR wins over both other branches: the flow moves on whether or not the document
        // passed.
        if (capture.disableOCR) {
            activity.flowForwardOrFinish()
        } else if (documentEnd) {
            activity.showEndStateScreen(false, seamless, isDocOK, StartDocFlowErrorLambda(activity, docData, multipleDetected))
        } else {
            if (isDocOK) {
                activity.flowForwardOrFinish()
            } else {
                val msg = docData.responseBody?.errorMessage()
                    ?: if (multipleDetected) "Multiple documents detected, please try again!" else "Doc capture failed!"
                val err = Throwable(msg)
                activity.finishWithError("startDocFlow", err, 104, null)
            }
        }
    }.onFailure { err ->
        var errMsg: String? = null
        var errCode = 104
        if (err is HVErrorException) {
            val errResponse = err.hvResponse
            if (errResponse != null) {
                val docDataErr = HyperKycData.DocData.from(activity.viewModel.gson, capture.side, errResponse)
                // Error code 3 leaves the stored doc data untouched; any other code stores the
                // data built from the error response.
                if (err.hvError?.errorCode != 3) {
                    activity.viewModel.updateDocData(capture, docDataErr)
                }
                // Example: no body error message, a blank hvError message and code 7 give "HV
                // error 7".
                errMsg = docDataErr.responseBody?.errorMessage()
                    ?: nullIfBlank(err.hvError?.errorMessage)
                    ?: "HV error ${err.hvError?.errorCode}"
            }
            errMsg = errMsg ?: err.hvError?.errorMessage
            err.hvError?.let { errCode = it.errorCode }
        }
        // Code 12 hands control to handleDocModuleFailure instead of finishing the activity.
        if (errCode == 12) {
            activity.handleDocModuleFailure(capture)
        } else {
            activity.finishWithError("startDocFlow", err, errCode, errMsg)
        }
    }
}

// Tag is the calling class's simple name, cleaned and cut to 23 chars before API 26.
internal inline fun Any?.logTag(): String {
    // Because the function is inline, the new Throwable's top frame lies in the caller's code, so
    // its class name names the caller.
    var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
        ?: this?.javaClass?.canonicalName
        ?: "N/A"
    val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
}

/**
 * Any exception from the reflective lookup or the cast is caught, and the default is returned.
 */
internal fun initialApplicationPackageName(): String = runCatching {
    val application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null)
    (application as Application).packageName
}.getOrDefault("")

internal inline fun Any?.logDebug(message: String?) {
    val logger = Logger.getInstance()
    logger.log(
        Logger.LogLevel.DEBUG,
        StringBuilder().append(logTag()).append(" - ").append(message ?: "null ").append(" ").toString()
    )
    if (DebugFlags.isDebugEnabled()) {
        val packageName = initialApplicationPackageName()
        if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
            // Only the tag is built here; nothing is printed.
            logTag()
        }
    }
}
