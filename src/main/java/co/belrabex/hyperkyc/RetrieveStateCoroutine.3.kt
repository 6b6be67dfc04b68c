package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import kotlinx.coroutines.CoroutineScope
import logging.Logger

/**
 * Returns only the webview data for moduleId. Storage is cleared before a saved error or a null
 * result is thrown.
 */
internal suspend fun LowMemoryStateHandler.RetrieveStateCoroutine(
    moduleId: String,
    scope: CoroutineScope?
): HyperKycData.WebviewData {
    scope.logDebug(
        "retrieveState: called for ${HyperKycData.WebviewData::class.java.canonicalName} with moduleId=[$moduleId]"
    )

    val file = deleteState(moduleId)

    if (!file.exists()) {
        throwOnRetrievalFailure()
    }

    // Unreadable or malformed JSON gives null instead of throwing. With no hvError that null
    // reaches throwOnRetrievalFailure below.
    val hvData: HKStateData? = runCatching {
        gson.fromJson(file.readText(), HKStateData::class.java)
    }.getOrNull()

    scope.logDebug("retrieveState: hvData from file: $hvData")

    // Only the webview data part of the saved state is returned
    val result = runCatching {
        hvData?.let { stateData ->
            val (_, _, _, webviewData) = stateData
            webviewData
        }
    }.onFailure { ex ->
        scope.logError(
            "retrieveState: Unable to parse JSON for ${HyperKycData.WebviewData::class.simpleName}. File: ${file.name}",
            ex
        )
    }.getOrNull()

    clearStorage()

    // A saved hvError wins over parsed webview data and is thrown together with the saved
    // hvResponse.
    hvData?.hvError?.let { error ->
        throw HVErrorException(error, hvData.hvResponse)
    }

    if (result == null) {
        throwOnRetrievalFailure()
    }

    return result
}

// Inlined so that the caller's stack frame is the one used for the tag
private inline fun CoroutineScope?.logTag(): String {
    val element = CallerStackFrame.find("Throwable().stackTrace") as StackTraceElement?
    var tag = element?.className?.substringAfterLast('.')
        ?: this?.javaClass?.canonicalName
        ?: "N/A"
    val matcher = LogTagPattern.STRIP.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    // Below API 26, tags are cut to 23 characters, so a 30-character tag keeps its first 23.
    return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
}

/**
 * Gives an empty string if the reflective lookup fails, so the package check below is then false.
 */
private fun hostPackageName(): String = runCatching {
    val application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null)
    (application as Application).packageName
}.getOrDefault("")

private inline fun CoroutineScope?.logDebug(message: String?) {
    val level = Logger.Level.DEBUG
    val logger = Logger.getInstance()
    val line = StringBuilder().append(logTag()).append(" - ")
    // The fallback branch runs only when write returns false.
    if (!LogLineWriter.write(line, message ?: "null ", " ", logger, level)) {
        val packageName = hostPackageName()
        if (DebugMode.isEnabled() && packageName.contains("co.belrabex")) {
            // The tag is recomputed here; its result is not used
            logTag()
        }
    }
}

private inline fun CoroutineScope?.logError(message: String?, error: Throwable) {
    val level = Logger.Level.ERROR
    val logger = Logger.getInstance()
    val line = StringBuilder().append(logTag()).append(" - ")
        .append(message ?: "null ").append(' ')
    val localizedMessage = error.localizedMessage
    LogSuffixWriter.write(line, if (localizedMessage != null) "\n" + localizedMessage else "", logger, level)
    val packageName = hostPackageName()
    if (DebugMode.isEnabled() && packageName.contains("co.belrabex")) {
        // The tag is recomputed here; its result is not used
        logTag()
    }
}
