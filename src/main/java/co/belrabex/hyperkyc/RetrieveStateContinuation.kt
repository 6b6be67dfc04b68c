/*
 * Reads the JSON state saved for a module, turns its response into doc or face data, clears the
 * handler's storage and returns the data. The top-level function handles DocData, and the
 * RetrieveStateContinuation class repeats the same steps for FaceData with its log lines built
 * inline. Both read the file, parse it into HKStateData with the handler's Gson, and map the
 * response. They log any failure, then call clearStorage before a saved HVError is rethrown as
 * HVErrorException or a null result goes to throwOnRetrievalFailure. logError formats an error
 * line from the caller's tag and the exception's localized message.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVResponse
import java.io.File
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import app.logging.Logger

// Restores the doc data saved for the given module from its state file.
internal suspend fun retrieveStateContinuation(
    handler: LowMemoryStateHandler,
    moduleId: String
): HyperKycData.DocData = coroutineScope {
    logDebug("retrieveState: called for ${HyperKycData.DocData::class.java.canonicalName} with moduleId=[$moduleId]")
    val file = handler.getStateFile(moduleId)
    // A missing file goes to throwOnRetrievalFailure before any read.
    if (!file.exists()) {
        handler.throwOnRetrievalFailure()
    }
    // Reading and parsing share one runCatching, so an I/O or JSON exception becomes a failed
    // Result instead of escaping, and hvData is then null. An empty file gives null from Gson
    // without a failure.
    val parsed = runCatching {
        handler.gson.fromJson(file.readText(), HKStateData::class.java)
    }
    val hvData = parsed.getOrNull()
    logDebug("retrieveState: hvData from file: $hvData")

    // mapCatching passes a read or parse failure through unchanged and also catches exceptions
    // thrown by DocData.from. A state with no hvResponse maps to null rather than failing.
    val doc = parsed.mapCatching {
        if (hvData != null) {
            val (_, hvResponse) = hvData
            // The side argument is left blank here; startDocFlowContinuation sets restored.side
            // from the capture after this returns.
            hvResponse?.let { HyperKycData.DocData.from(handler.gson, "", it) }
        } else {
            null
        }
    }.onFailure { e ->
        logError(
            "retrieveState: Unable to parse JSON for ${HyperKycData.DocData::class.simpleName}. File: ${file.name}",
            e
        )
    }.getOrNull()

    // clearStorage runs before the saved error or the missing-data case is raised, so both of
    // those paths also reach it.
    handler.clearStorage()

    // A saved HVError takes precedence over the parsed data. Even when doc is non-null, the error
    // is thrown with the saved response attached, so the caller can rebuild doc data from it.
    if (hvData != null) {
        val hvError = hvData.hvError
        if (hvError != null) {
            throw HVErrorException(hvError, hvData.hvResponse)
        }
    }
    // doc is null here after a failed read or parse, an absent response, or a failure inside
    // DocData.from.
    doc ?: handler.throwOnRetrievalFailure()
}

/**
 * Logs at ERROR as "<tag> - <message> ", followed by a newline and the localized message when the
 * throwable has one. A null message prints as "null ".
 */
private inline fun Any?.logError(message: String?, error: Throwable) {
    val logger = Logger.getInstance()
    val localizedMessage = error.localizedMessage
    logger.log(
        Logger.LogLevel.ERROR,
        StringBuilder().append(logTag()).append(" - ").append(message ?: "null ").append(' ')
            .append(if (localizedMessage != null) "\n" + localizedMessage else "").toString()
    )
    val packageName = initialApplicationPackageName()
    if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
        // Only the tag is built here; nothing is printed.
        logTag()
    }
}

// Body of LowMemoryStateHandler.retrieveState for HyperKycData.FaceData: reads the
// state saved for a module, clears the storage and returns the face data; a saved
// HVError is rethrown as HVErrorException.
class RetrieveStateContinuation(
    private val stateHandler: LowMemoryStateHandler,
    private val moduleId: String,
) {
    /**
     * Runs the same steps as retrieveStateContinuation, but assembles each log line inline and
     * uses the scope's class name as the tag fallback when StackTraceUtil finds no caller.
     */
    suspend operator fun invoke(scope: CoroutineScope): HyperKycData.FaceData? {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        var tag = StackTraceUtil.caller("Throwable().stackTrace")?.className
            ?.substringAfterLast('.') ?: scope.javaClass.canonicalName ?: "N/A"
        tag = AnonymousSuffixPattern.anonymousSuffix.matcher(tag).let { m ->
            if (m.find()) m.replaceAll("") else tag
        }
        // Example: a 30-character tag is cut to its first 23 characters on API 25 and kept whole
        // on API 26 or later.
        val logTag = if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
        val builder1 = builder.append(logTag).append(" - ")
        val message = "retrieveState: called for " + HyperKycData.FaceData::class.java.canonicalName +
            " with moduleId=[" + moduleId + "]"
        // The package lookup and debug branch run only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(builder1, message, " ", logger, level)) {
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
        val file: File = stateHandler.getStateFile(moduleId)
        if (!file.exists()) {
            stateHandler.throwOnRetrievalFailure()
        }
        // As in the DocData path, an I/O or JSON exception becomes a failed Result and leaves
        // stateData null.
        val parsed = runCatching {
            stateHandler.gson.fromJson(file.readText(), HKStateData::class.java)
        }
        val stateData: HKStateData? = parsed.getOrNull()
        val stateLevel = Logger.LogLevel.DEBUG
        val stateLogger = Logger.getInstance()
        val stateBuilder = StringBuilder()
        var stateTag = StackTraceUtil.caller("Throwable().stackTrace")?.className
            ?.substringAfterLast('.') ?: scope.javaClass.canonicalName ?: "N/A"
        stateTag = AnonymousSuffixPattern.anonymousSuffix.matcher(stateTag).let { m ->
            if (m.find()) m.replaceAll("") else stateTag
        }
        val stateLogTag =
            if (stateTag.length > 23 && Build.VERSION.SDK_INT < 26) stateTag.substring(0, 23) else stateTag
        val stateBuilder1 = stateBuilder.append(stateLogTag).append(" - ")
        val stateMessage = "retrieveState: hvData from file: " + stateData
        if (!LogUtils.appendAndLog(stateBuilder1, stateMessage, " ", stateLogger, stateLevel)) {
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
                    Objects.toString(stateData)
                }
            }
        }
        // Yields null when stateData is null or has no response. Exceptions from FaceData.from
        // become a failure that is logged below.
        val result = parsed.mapCatching {
            var data: HyperKycData.FaceData? = null
            if (stateData != null) {
                val response: HVResponse? = stateData.component2()
                stateData.component3()
                if (response != null) {
                    data = HyperKycData.FaceData.from(stateHandler.gson, response)
                }
            }
            data
        }
        // error is the read, parse or mapping exception; a successful parse with a null result
        // logs nothing here.
        val error = result.exceptionOrNull()
        if (error != null) {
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
            val errorBuilder1 = errorBuilder.append(errorLogTag).append(" - ")
            val errorMessage = "retrieveState: Unable to parse JSON for " +
                HyperKycData.FaceData::class.simpleName + ". File: " + file.name
            val errorBuilder2 = errorBuilder1.append(errorMessage).append(' ')
            val localizedMessage = error.localizedMessage
            // The localized message, if any, is appended on its own line after the file name.
            LogUtils.appendAndLog(
                errorBuilder2, localizedMessage?.let { "\n" + it } ?: "", "", errorLogger, errorLevel
            )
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
                    HyperKycData.FaceData::class.simpleName
                    file.name
                    error.localizedMessage?.let { "\n" + it }
                }
            }
        }
        val faceData: HyperKycData.FaceData? = result.getOrNull()
        // Storage is cleared before either exception is raised, as in the DocData path.
        stateHandler.clearStorage()
        if (stateData != null) {
            val hvError = stateData.hvError
            if (hvError != null) {
                throw HVErrorException(hvError, stateData.hvResponse)
            }
        }
        // A null faceData here comes from a missing response, a read or parse failure, or a
        // mapping failure.
        if (faceData == null) {
            stateHandler.throwOnRetrievalFailure()
        }
        return faceData
    }
}
