/*
 * Resolves face data for a web-core face step and reports it to the activity in one
 * FaceNativeResponse shape for both success and failure. The success branch either consumes state
 * saved by the low-memory handler, switching the handler off first, or runs a fresh capture with
 * the config's transaction id; both feed the same field extraction. Any throwable from that branch
 * lands in onFailure, which rebuilds as much FaceData as the exception carries and sends the error
 * form. Logging runs on entry and on failure, tagged with the caller's simple class name.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.models.result.HyperKycError
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.webCore.models.FaceNativeResponse
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse
import kotlinx.coroutines.CoroutineScope
import app.logging.Logger

// Body of HKWebCoreActivity.startFaceFlow: takes the face data saved by the
// low-memory state handler while it is enabled, otherwise runs the face capture,
// and sends the result to the activity as a FaceNativeResponse. Failures are sent
// the same way, filled from the HVError/HVResponse of an HVErrorException.
class StartFaceFlowContinuation(
    private val activity: HKWebCoreActivity,
    private val capture: WorkflowUIState.FaceCapture,
) {
    /**
     * Returns success once the response is sent; on failure the error response is still sent, and
     * the returned Result keeps the original throwable because onFailure passes it through
     * unchanged.
     */
    suspend operator fun invoke(scope: CoroutineScope): Result<Unit> {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // The tag is the caller's simple class name, falling back to the scope's canonical class
        // name, then to N/A.
        var tag = StackTraceUtil.caller("Throwable().stackTrace")?.className
            ?.substringAfterLast('.') ?: scope.javaClass.canonicalName ?: "N/A"
        // Whatever the anonymousSuffix pattern matches is removed from the tag.
        tag = AnonymousSuffixPattern.anonymousSuffix.matcher(tag).let { m ->
            if (m.find()) m.replaceAll("") else tag
        }
        // Below API 26 Android rejects log tags longer than 23 characters, so a 30-character tag
        // is cut to its first 23.
        val logTag = if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
        // The nested debug branch runs only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(builder, logTag, " - startFaceFlow() called ", logger, level)) {
            // The package name is read reflectively through AppGlobals; any reflection failure
            // yields the default instead of throwing.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled()) {
                if (packageName.startsWith("co.belrabex")) {
                    // SDK-internal builds resolve the caller tag again
                    var callerTag = StackTraceUtil.caller("Throwable().stackTrace")?.className
                        ?.substringAfterLast('.') ?: scope.javaClass.canonicalName ?: "N/A"
                    callerTag = AnonymousSuffixPattern.anonymousSuffix.matcher(callerTag).let { m ->
                        if (m.find()) m.replaceAll("") else callerTag
                    }
                    if (callerTag.length > 23 && Build.VERSION.SDK_INT < 26) callerTag.substring(0, 23) else callerTag
                }
            }
        }
        // Any throwable from the retrieve or capture path, including the casts below, is routed to
        // onFailure.
        return runCatching {
            run {
                val stateHandler = activity.mainViewModel().lowMemoryStateHandler()
                if (stateHandler.enabled) {
                    // The handler is switched off before retrieval so the saved state is used once
                    // and the next call captures afresh.
                    stateHandler.enabled = false
                    val tagValue = capture.tag
                    // Retrieval runs on the main thread through CoroutineRunner; a result that is
                    // not FaceData makes the cast throw into onFailure.
                    val data = CoroutineRunner.runOnMain {
                        RetrieveStateContinuation(stateHandler, tagValue)(scope)
                    } as HyperKycData.FaceData
                    return@run data
                }
                val transactionId = activity.hyperKycConfig().transactionId
                // A fresh capture keyed by the config's transaction id; the response is cast to
                // HVResponse and parsed with the view model's Gson.
                val response = UIConfigProvider.captureFace(activity, transactionId, capture) as HVResponse
                HyperKycData.FaceData.from(activity.mainViewModel().gson, response)
            }.let { data ->
                val fullFaceImagePath = data.fullFaceImagePath
                // Each path goes through UriNameResolver only when present, so an absent image or
                // video stays null in the response.
                val fullFaceImage = fullFaceImagePath?.let { UriNameResolver.resolve(it) }
                val responseBodyRaw = data.responseBodyRaw
                val headers = data.responseHeaders()
                val headersJson = headers?.let { JsonPathResolver.resolve(it) }
                val latitude = data.latitude()
                val longitude = data.longitude()
                val submittedTimestamp = data.submittedTimestamp()
                val attemptsCount = data.attemptsCount
                val croppedFaceImagePath = data.croppedFaceImagePath
                val croppedFaceImage = croppedFaceImagePath?.let { UriNameResolver.resolve(it) }
                val videoPath = data.videoPath
                val video = videoPath?.let { UriNameResolver.resolve(it) }
                // Success form: no error message, no error code, and not cancelled.
                activity.sendFaceNativeResponse(
                    FaceNativeResponse(
                        responseBodyRaw, null, null, false, fullFaceImage, headersJson, latitude, longitude,
                        submittedTimestamp, croppedFaceImage, video, attemptsCount
                    )
                )
            }
        }.onFailure { e ->
            val errorLevel = Logger.LogLevel.ERROR
            val errorLogger = Logger.getInstance()
            val errorBuilder = StringBuilder()
            var errorTag = StackTraceUtil.caller("Throwable().stackTrace")?.className
                ?.substringAfterLast('.') ?: scope.javaClass.canonicalName ?: "N/A"
            errorTag = AnonymousSuffixPattern.anonymousSuffix.matcher(errorTag).let { m ->
                if (m.find()) m.replaceAll("") else errorTag
            }
            val errorLogTag =
                if (errorTag.length > 23 && Build.VERSION.SDK_INT < 26) errorTag.substring(0, 23) else errorTag
            val builder1 = errorBuilder.append(errorLogTag).append(" - ")
            // The throwable's toString is embedded in the error log line.
            val message = "startFaceFlow() onFailure called with: t = [" + e + "]"
            LogUtils.appendAndLog(builder1, message, " ", errorLogger, errorLevel)
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled()) {
                if (packageName.startsWith("co.belrabex")) {
                    // SDK-internal builds resolve the caller tag again
                    var callerTag = StackTraceUtil.caller("Throwable().stackTrace")?.className
                        ?.substringAfterLast('.') ?: scope.javaClass.canonicalName ?: "N/A"
                    callerTag = AnonymousSuffixPattern.anonymousSuffix.matcher(callerTag).let { m ->
                        if (m.find()) m.replaceAll("") else callerTag
                    }
                    if (callerTag.length > 23 && Build.VERSION.SDK_INT < 26) callerTag.substring(0, 23) else callerTag
                    e.toString()
                }
            }
            // Defaults that apply to a throwable that is not an HVErrorException: no data, no
            // message, code 104, not cancelled.
            var data: HyperKycData.FaceData? = null
            var errorMessage: String? = null
            var isCancelled = false
            var errorCode: Int? = 104
            if (e is HVErrorException) {
                val response = e.hvResponse
                if (response != null) {
                    // Partial capture data is kept when the exception carries a response, so image
                    // paths, headers and location still reach the activity.
                    data = HyperKycData.FaceData.from(activity.mainViewModel().gson, response)
                    // FaceData derives the message, given the HVError's message as input.
                    errorMessage = data?.errorMessage(e.hvError?.errorMessage)
                }
                val hvError: HVError? = e.hvError
                // HVError code 3 is reported as a cancellation; any message from the response is
                // kept and the code stays 104. For example, code 3 with no response sends a null
                // message, code 104 and cancelled true.
                if (hvError != null && hvError.errorCode == 3) {
                    isCancelled = true
                } else {
                    if (errorMessage == null) {
                        // Falls back to the HVError's own message when the response supplied none.
                        errorMessage = e.hvError?.errorMessage
                    }
                    val mappedError = e.hvError
                    if (mappedError != null) {
                        // The HVError code, after HyperKycError.mapIfRequired, replaces 104;
                        // without an HVError the default stays.
                        errorCode = HyperKycError.mapIfRequired(mappedError.errorCode)
                    }
                    isCancelled = false
                }
            }
            // The extraction matches the success path, but every field is null when no FaceData
            // was recovered.
            val fullFaceImage = data?.fullFaceImagePath?.let { UriNameResolver.resolve(it) }
            val responseBodyRaw = data?.responseBodyRaw
            val headersJson = data?.responseHeaders()?.let { JsonPathResolver.resolve(it) }
            val latitude = data?.latitude()
            val longitude = data?.longitude()
            val submittedTimestamp = data?.submittedTimestamp()
            val attemptsCount: Int? = data?.attemptsCount
            val croppedFaceImage = data?.croppedFaceImagePath?.let { UriNameResolver.resolve(it) }
            val video = data?.videoPath?.let { UriNameResolver.resolve(it) }
            // The error form carries whatever data was recovered alongside the message, code and
            // cancellation flag.
            activity.sendFaceNativeResponse(
                FaceNativeResponse(
                    responseBodyRaw, errorMessage, errorCode, isCancelled, fullFaceImage, headersJson, latitude,
                    longitude, submittedTimestamp, croppedFaceImage, video, attemptsCount
                )
            )
        }
    }
}
