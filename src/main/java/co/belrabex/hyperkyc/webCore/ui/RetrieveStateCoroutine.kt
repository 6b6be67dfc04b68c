/*
 * Restores a module's webview result from the state that LowMemoryStateHandler keeps. It reads the
 * module's state file, parses it with Gson into HKStateData and then deletes the stored state. A
 * saved hvError is rethrown as HVErrorException. Otherwise the webview data is returned, and a
 * missing file or absent data clears storage and throws NullPointerException.
 */
package co.belrabex.hyperkyc.webCore.ui

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.HVErrorException
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.LogTagPatterns
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.LogWriter
import co.belrabex.hyperkyc.LowMemoryStateHandler
import co.belrabex.hyperkyc.StackTraceUtils
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import kotlinx.coroutines.CoroutineScope
import app.logging.Logger

internal class RetrieveStateCoroutine(
    private val handler: LowMemoryStateHandler,
    private val moduleId: String,
) {
    /**
     * Holds the last parsed state. It stays null when reading or parsing fails, so the hvError
     * check below is then skipped.
     */
    private var data: HKStateData? = null

    suspend fun invokeSuspend(scope: CoroutineScope): HyperKycData.WebviewData {
        logDebug(scope, "retrieveState: called for ${HyperKycData.WebviewData::class.java.canonicalName} with moduleId=[$moduleId]")
        val stateFile = LowMemoryStateHandler.getStateFile(handler, moduleId)
        // A missing file means there is no saved state, so storage is cleared before throwing and
        // nothing stale remains.
        if (!stateFile.exists()) {
            LowMemoryStateHandler.clearStorage(handler)
            throw NullPointerException()
        }
        // runCatching turns read and JSON errors into a failed Result, so they reach the error log
        // below instead of escaping from this call.
        val parsed = runCatching { handler.gson.fromJson(stateFile.readText(), HKStateData::class.java) }
        data = parsed.getOrNull()
        logDebug(scope, "retrieveState: hvData from file: $data")
        val result = parsed.mapCatching {
            data?.let {
                // The leading components are read but only the webview data is used
                it.component2()
                it.component3()
                it.component4()
            }
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            val logger = Logger.get()
            val builder = StringBuilder().append(logTag(scope)).append(" - ")
                .append("retrieveState: Unable to parse JSON for ${HyperKycData.WebviewData::class.simpleName}. File: ${stateFile.name}")
                .append(' ')
            val localizedMessage = error.localizedMessage
            LogUtils.log(builder, if (localizedMessage != null) "\n$localizedMessage" else "", logger, Logger.LogLevel.ERROR)
            val packageName = appPackageName()
            if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                logTag(scope)
            }
        }
        val webviewData = result.getOrNull()
        // This runs after parsing and before either throw below, so the stored state is deleted on
        // every path from here on.
        LowMemoryStateHandler.deleteState(handler)
        // A stored hvError takes precedence over any webview data and is rethrown together with
        // the saved hvResponse.
        data?.hvError?.let { hvError -> throw HVErrorException(hvError, data?.hvResponse) }
        // Null here means parsing failed or the state carried no webview data, and both cases end
        // the same way as a missing file.
        if (webviewData == null) {
            LowMemoryStateHandler.clearStorage(handler)
            throw NullPointerException()
        }
        return webviewData
    }

    /**
     * Puts the caller-derived tag and " - " in front of the message, then passes it to LogWriter
     * at DEBUG level.
     */
    private inline fun logDebug(scope: CoroutineScope, message: String) {
        val logger = Logger.get()
        val builder = StringBuilder().append(logTag(scope)).append(" - ")
        if (!LogWriter.log(builder, message, " ", logger, Logger.LogLevel.DEBUG)) {
            val packageName = appPackageName()
            if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                logTag(scope)
            }
        }
    }

    /**
     * Uses the calling class's simple name, falling back to the scope's class name and then "N/A",
     * and removes anonymous-class matches. For example, a 30-character tag on API 25 is cut to its
     * first 23 characters.
     */
    private inline fun logTag(scope: CoroutineScope): String {
        val element = StackTraceUtils.callerElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.') ?: scope.javaClass.canonicalName ?: "N/A"
        val matcher = LogTagPatterns.anonymousClassPattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Log tags are limited to 23 characters before API 26
        return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
    }

    /**
     * Gets the package name by reflection through AppGlobals, and any failure returns an empty
     * string.
     */
    private fun appPackageName(): String =
        runCatching {
            (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null) as Application).packageName
        }.getOrDefault("")
}
