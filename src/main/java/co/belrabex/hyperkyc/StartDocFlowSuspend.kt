/*
 * Runs one document-capture step for a web-core activity and reports the outcome through
 * sendDocumentResponse. run either restores a document result saved by the low-memory state
 * handler or captures a fresh one via UIConfigProvider. It then converts the result to DocData and
 * sends a DocumentNativeResponse. Any throwable in that path is caught by runCatching and turned
 * into an error response instead, using fields from an HVErrorException when one is thrown.
 * retrieveDocState reads the saved state file, clears storage and rethrows a saved error so that
 * it follows the same failure path.
 */
package co.belrabex.hyperkyc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.models.result.HyperKycError
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hyperkyc.webCore.models.DocumentNativeResponse
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import app.logging.Logger

internal object StartDocFlowSuspend {

    /** Log tag of the calling frame, falling back to the receiver's class name; cut to 23 characters below API 26. */
    private fun Any.callerTag(): String {
        val frame = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        val name = frame?.className?.substringAfterLast('.') ?: javaClass.canonicalName ?: "N/A"
        // Suffixes are stripped before the length check, so a 30-character result keeps 23
        // characters on API 25 and all 30 on API 26.
        return AnonymousSuffixPattern.anonymousSuffix.matcher(name).replaceAll("").let { tag ->
            if (tag.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) tag.substring(0, 23)
            else tag
        }
    }

    /** Package name of the initial application, or an empty string when it cannot be read. */
    private fun Any.packageNameOrEmpty(): String = try {
        // The application is read reflectively, so no Context is needed; a missing class, failed
        // call or failed cast all yield the empty string, which then fails the package checks
        // below.
        val appGlobalsClass = Class.forName("android.app.AppGlobals")
        val initialApplication =
            appGlobalsClass.getMethod("getInitialApplication").invoke(null) as Application
        initialApplication.packageName
    } catch (e: Throwable) {
        ""
    }

    /**
     * Returns a success Result once a response has been sent; on failure the error response is
     * sent from onFailure, and the Result still carries the throwable.
     */
    internal suspend fun CoroutineScope.run(
        activity: HKWebCoreActivity,
        docCapture: WorkflowUIState.DocCapture
    ): Result<Unit> {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        // The debug branch runs only when appendAndLog returns false, and its computed tag is
        // discarded.
        if (!LogUtils.appendAndLog(StringBuilder(), callerTag(), " - startDocFlow() called ", logger, level)) {
            val packageName = packageNameOrEmpty()
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // Only the tag is computed here.
                callerTag()
            }
        }
        return runCatching {
            // The enabled flag is cleared before restoring, so a later call captures afresh
            // instead of reading the saved state again; the saved state is looked up by the
            // module's tag.
            val data = if (activity.mainViewModel().lowMemoryStateHandler().enabled) {
                activity.mainViewModel().lowMemoryStateHandler().enabled = false
                retrieveDocState(activity.mainViewModel().lowMemoryStateHandler(), docCapture.tag)
            } else {
                val transactionId = activity.hyperKycConfig().transactionId
                // Any throw from capture, restoration or conversion lands in onFailure below.
                val response = UIConfigProvider.captureDocument(
                    activity = activity,
                    transactionId = transactionId,
                    moduleConfig = docCapture
                )
                HyperKycData.DocData.from(
                    gson = activity.mainViewModel().gson,
                    side = docCapture.side,
                    response = response
                )
            }
            val imagePath = data.docImagePath
            // The path and headers are resolved before sending, and each stays null when its
            // source is null.
            val imageName = imagePath?.let(UriNameResolver::resolve)
            val responseBody = data.responseBodyRaw
            val responseHeaders = data.responseHeaders()?.let(JsonPathResolver::resolve)
            activity.sendDocumentResponse(
                DocumentNativeResponse(
                    responseBody = responseBody,
                    imageName = imageName,
                    responseHeaders = responseHeaders,
                    latitude = data.latitude(),
                    longitude = data.longitude(),
                    submittedTimestamp = data.submittedTimestamp(),
                    attemptsCount = data.attemptsCount,
                    barcodeData = data.barcodeData()
                )
            )
        }.onFailure { t: Throwable ->
            val errorLevel = Logger.LogLevel.ERROR
            val errorLogger = Logger.getInstance()
            LogUtils.appendAndLog(
                StringBuilder().append(callerTag()).append(" - "),
                "startDocFlow() onFailure called with: t = [$t]",
                " ",
                errorLogger,
                errorLevel
            )
            val packageName = packageNameOrEmpty()
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // Only the tag and the message are computed here.
                callerTag()
                t.toString()
            }
            // Defaults for a generic failure are no data, no message, code 104 and no retry; they
            // are sent unchanged for any throwable that is not an HVErrorException.
            var data: HyperKycData.DocData? = null
            var errorMessage: String? = null
            var errorCode = 104
            var retry = false

            if (t is HVErrorException) {
                // A response attached to the error is parsed with the same DocData conversion as
                // the success path, so the error reply can still carry image, headers and
                // location.
                t.hvResponse?.let {
                    data = HyperKycData.DocData.from(
                        gson = activity.mainViewModel().gson,
                        side = docCapture.side,
                        response = it
                    )
                    val responseBody = data?.responseBody

                    // The response body's own message comes first, then a non-blank error message,
                    // then text built from the code, e.g. "HV error 7", or "HV error null" when no
                    // error is attached.
                    errorMessage = responseBody?.errorMessage()
                        ?: nullIfBlank(t.hvError?.errorMessage)
                                ?: "HV error ${t.hvError?.errorCode}"
                }

                when {
                    // Code 3 only sets retry; errorCode stays 104 and the message stays whatever
                    // the response produced, possibly null.
                    t.hvError?.errorCode == 3 -> {
                        retry = true
                    }

                    else -> {
                        // Without a response, the raw error message is used even if blank; the
                        // code goes through mapIfRequired and falls back to 104 when no error is
                        // attached.
                        errorMessage = errorMessage ?: t.hvError?.errorMessage
                        errorCode = t.hvError?.errorCode?.let { errorCodeRaw: Int ->
                            HyperKycError.mapIfRequired(errorCodeRaw)
                        } ?: 104
                    }
                }
            }
            // Each of these fields is null when no response was parsed.
            val imagePath = data?.docImagePath
            val imageName = imagePath?.let(UriNameResolver::resolve)
            val responseBody = data?.responseBodyRaw
            val responseHeaders = data?.responseHeaders()?.let(JsonPathResolver::resolve)
            val latitude = data?.latitude()
            val longitude = data?.longitude()
            val submittedTimestamp = data?.submittedTimestamp()
            val attemptsCount = data?.attemptsCount
            // Unlike the success path, no barcode data is sent.
            activity.sendDocumentResponse(
                DocumentNativeResponse(
                    responseBody = responseBody,
                    errorMessage = errorMessage,
                    errorCode = errorCode,
                    retry = retry,
                    imageName = imageName,
                    responseHeaders = responseHeaders,
                    latitude = latitude,
                    longitude = longitude,
                    submittedTimestamp = submittedTimestamp,
                    attemptsCount = attemptsCount
                )
            )
        }
    }

    /** Restores the saved document state for [moduleId], clears it and rethrows a saved capture error. */
    private suspend fun retrieveDocState(
        handler: LowMemoryStateHandler,
        moduleId: String
    ): HyperKycData.DocData = coroutineScope {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val calledBuilder = StringBuilder().append(callerTag()).append(" - ")
        val calledMessage =
            "retrieveState: called for ${HyperKycData.DocData::class.java.canonicalName} with moduleId=[$moduleId]"
        if (!LogUtils.appendAndLog(calledBuilder, calledMessage, " ", logger, level)) {
            val packageName = packageNameOrEmpty()
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                callerTag()
            }
        }
        // When the file is missing, control passes to throwOnRetrievalFailure before any read.
        val file = handler.getStateFile(moduleId)
        if (!file.exists()) {
            handler.throwOnRetrievalFailure()
        }
        // Unreadable or malformed JSON yields a null state instead of an exception, so the steps
        // below still run and storage is still cleared.
        val state = runCatching {
            handler.gson.fromJson(file.readText(), HKStateData::class.java)
        }.getOrNull()

        val stateLevel = Logger.LogLevel.DEBUG
        val stateLogger = Logger.getInstance()
        val stateBuilder = StringBuilder().append(callerTag()).append(" - ")
        if (!LogUtils.appendAndLog(stateBuilder, "retrieveState: hvData from file: $state", " ", stateLogger, stateLevel)) {
            val packageName = packageNameOrEmpty()
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                callerTag()
                state.toString()
            }
        }

        val parsed = runCatching {
            if (state != null) {
                // Only the stored response component is used here, and the side is passed as an
                // empty string.
                val (_, hvResponse, _, _) = state
                if (hvResponse != null) HyperKycData.DocData.from(handler.gson, "", hvResponse) else null
            } else {
                null
            }
        }
        // A conversion failure is only logged; the localized message, when present, is appended on
        // a new line.
        parsed.exceptionOrNull()?.let { e ->
            val errorLevel = Logger.LogLevel.ERROR
            val errorLogger = Logger.getInstance()
            val errorBuilder = StringBuilder().append(callerTag()).append(" - ")
                .append(
                    "retrieveState: Unable to parse JSON for " +
                        "${HyperKycData.DocData::class.simpleName}. File: ${file.name}"
                )
                .append(' ')
            val localizedMessage = e.localizedMessage
            LogUtils.appendAndLog(
                errorBuilder,
                if (localizedMessage != null) "\n" + localizedMessage else "", "",
                errorLogger,
                errorLevel
            )
            val packageName = packageNameOrEmpty()
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                callerTag()
            }
        }
        val data = parsed.getOrNull()
        // Storage is cleared before any saved error is rethrown, so a later call cannot replay a
        // restored failure.
        handler.clearStorage()
        if (state != null) {
            val hvError = state.hvError
            if (hvError != null) {
                // Rethrowing as HVErrorException sends a saved failure through run's onFailure,
                // which parses the attached response again there.
                throw HVErrorException(hvError, state.hvResponse)
            }
        }
        // This is reached only when no error was saved; a null conversion result passes control to
        // throwOnRetrievalFailure.
        data ?: handler.throwOnRetrievalFailure()
    }
}
