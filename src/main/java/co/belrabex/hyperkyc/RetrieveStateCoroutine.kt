/*
 * Restores a module's saved state from the handler's state file in two forms: a callable class
 * that returns one component of the saved HKStateData as a JSONObject, and a suspending extension
 * on LowMemoryStateHandler that returns its webview data. Both take the same path. They check that
 * the file exists, parse it with the handler's gson and log what was read. Then they pick out one
 * component, clear the handler's storage, and throw HVErrorException when the saved state carries
 * an error. If no component was obtained, they call throwOnRetrievalFailure. Private helpers build
 * a log tag from the calling class and write through LogUtils and Logger.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVError
import kotlinx.coroutines.CoroutineScope
import app.logging.Logger
import org.json.JSONObject

/**
 * Implements a suspending function type, so an instance is called with a scope like a function;
 * the handler supplies the file, gson, storage clearing and failure handling.
 */
internal class RetrieveStateCoroutine(private val handler:LowMemoryStateHandler, private val moduleId:String?) :
        suspend (CoroutineScope) -> JSONObject? {
            /**
             * Reads the saved [HKStateData] for [moduleId], clears the handler's storage and
             * returns the stored [JSONObject].
             *
             * @throws HVErrorException when the saved state carries an [HVError]
             */
            override suspend fun invoke(scope: CoroutineScope): JSONObject? {

                cLogDebug(scope) {
                    "retrieveState: called for ${JSONObject::class.java.canonicalName} " +
                            "with moduleId=[$moduleId]"
                }
                val file = handler.getStateFile(moduleId)

                // If throwOnRetrievalFailure returns, readText below fails on the missing file,
                // and that failure takes the parse-error path, ending in a second
                // throwOnRetrievalFailure call.
                if (!file.exists()) {
                    handler.throwOnRetrievalFailure()
                }

                // runCatching keeps read and parse errors as a failed Result instead of throwing,
                // so the steps below, including clearStorage, still run.
                val parsed = runCatching { handler.gson.fromJson(file.readText(), HKStateData::class.java) }
                // hvData is null both when reading or parsing failed and when gson produced no
                // object.
                val hvData = parsed.getOrNull()

                cLogDebug(scope) { "retrieveState: hvData from file: $hvData" }

                // A read or parse failure, or a throw from component3, is logged and gives null.
                val result = parsed.mapCatching { hvData?.component3() }
                    .onFailure {
                        cLogError(scope, it) {
                            "retrieveState: Unable to parse JSON for ${JSONObject::class.simpleName}. " +
                                    "File: ${file.name}"
                        }
                    }.getOrNull()

                // Clearing runs before both error checks, so it happens whether the state is
                // returned, carries an HVError or could not be read.
                handler.clearStorage()

                // A saved hvError takes priority: it is thrown with the saved hvResponse even when
                // a result was obtained.
                if (hvData?.hvError != null) {
                    throw HVErrorException(
                        hvData.hvError,
                        hvData.hvResponse
                    )
                }

                // Null here covers a missing or unparsable file, a null component and a state that
                // parsed to no object.
                if (result == null)
                    handler.throwOnRetrievalFailure()

                return result
            }

            // Caller's simple class name without anonymous-class suffixes, cut to 23 characters below API 26
            private inline fun logTag(scope: CoroutineScope?): String {
                // Falls back to the scope's canonical class name when no caller class is found,
                // and to "N/A" when the scope is null or its class has no canonical name.
                var tag = StackTraceUtil.caller("Throwable().stackTrace")?.className?.substringAfterLast('.')
                    ?: scope?.javaClass?.canonicalName ?: "N/A"
                val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
                if (matcher.find()) {
                    tag = matcher.replaceAll("")
                }
                // For example, a 30-character tag becomes its first 23 characters on API 25 and
                // stays whole on API 26.
                return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
            }

            /**
             * Any reflection, null or cast failure gives an empty string, which then fails the
             * package prefix check.
             */
            private fun appPackageName(): String = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")

            private inline fun cLogDebug(scope: CoroutineScope?, message: () -> String) {
                val logger = Logger.getInstance()
                val builder = StringBuilder().append(logTag(scope)).append(" - ")
                // The fallback runs only when appendAndLog returns false, and then only for a
                // debug-enabled host whose package starts with co.belrabex.
                if (!LogUtils.appendAndLog(builder, message(), " ", logger, Logger.LogLevel.DEBUG)) {
                    val packageName = appPackageName()
                    if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                        logTag(scope)
                        message()
                    }
                }
            }

            private inline fun cLogError(scope: CoroutineScope?, throwable: Throwable, message: () -> String) {
                val logger = Logger.getInstance()
                // Unlike cLogDebug, the message goes into the builder and the throwable's
                // localized message is the appended part, on a new line when present.
                val builder = StringBuilder().append(logTag(scope)).append(" - ").append(message()).append(' ')
                LogUtils.appendAndLog(
                    builder,
                    throwable.localizedMessage?.let { "\n$it" } ?: "", "",
                    logger,
                    Logger.LogLevel.ERROR
                )
                val packageName = appPackageName()
                if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                    logTag(scope)
                    message()
                    throwable.localizedMessage?.let { "\n$it" }
                }
            }
        }

/**
 * Same sequence as the class, but the return type is non-null; the final return compiles only
 * because throwOnRetrievalFailure does not return normally.
 */
internal suspend fun LowMemoryStateHandler.RetrieveStateCoroutine(
    moduleId: String,
    scope: CoroutineScope?
): HyperKycData.WebviewData {
    // scope may be null; the logging helpers are extensions on a nullable CoroutineScope.
    scope.logDebug(
        "retrieveState: called for ${HyperKycData.WebviewData::class.java.canonicalName} with moduleId=[$moduleId]"
    )

    val file = getStateFile(moduleId)

    if (!file.exists()) {
        throwOnRetrievalFailure()
    }

    val parsed = runCatching {
        gson.fromJson(file.readText(), HKStateData::class.java)
    }
    val hvData: HKStateData? = parsed.getOrNull()

    scope.logDebug("retrieveState: hvData from file: $hvData")

    // Only the webview data part of the saved state is returned
    val result = parsed.mapCatching {
        // Destructuring takes the fourth component and ignores the first three.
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

    // As in the class, a saved error is thrown even when webviewData was read.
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
    val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
    var tag = element?.className?.substringAfterLast('.')
        ?: this?.javaClass?.canonicalName
        ?: "N/A"
    val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
}

/**
 * Returns an empty string on any failure, so the contains check below then fails.
 */
private fun hostPackageName(): String = runCatching {
    val application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null)
    (application as Application).packageName
}.getOrDefault("")

private inline fun CoroutineScope?.logDebug(message: String?) {
    val level = Logger.LogLevel.DEBUG
    val logger = Logger.getInstance()
    val line = StringBuilder().append(logTag()).append(" - ")
    // A null message is logged as "null ".
    if (!LogUtils.appendAndLog(line, message ?: "null ", " ", logger, level)) {
        val packageName = hostPackageName()
        if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
            // The tag is recomputed here; its result is not used
            logTag()
        }
    }
}

private inline fun CoroutineScope?.logError(message: String?, error: Throwable) {
    val level = Logger.LogLevel.ERROR
    val logger = Logger.getInstance()
    val line = StringBuilder().append(logTag()).append(" - ")
        .append(message ?: "null ").append(' ')
    val localizedMessage = error.localizedMessage
    // With no localized message, only the tag and message are logged.
    LogUtils.appendAndLog(line, if (localizedMessage != null) "\n" + localizedMessage else "", "", logger, level)
    val packageName = hostPackageName()
    if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
        // The tag is recomputed here; its result is not used
        logTag()
    }
}
