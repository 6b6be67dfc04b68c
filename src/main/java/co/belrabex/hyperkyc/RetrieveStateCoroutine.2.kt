package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import kotlinx.coroutines.CoroutineScope
import logging.AppLogger
import org.json.JSONObject

/**
 * Reads back the module state saved under moduleId, clears storage, and returns the third
 * component of the parsed HKStateData.
 */
internal class RetrieveStateCoroutine(private val handler:LowMemoryStateHandler, private val moduleId:String) :
        suspend CoroutineScope.() -> JSONObject? {
            override suspend fun invoke(p1: CoroutineScope): JSONObject? {

                cLogDebug(p1) {
                    "retrieveState: called for ${JSONObject::class.java.canonicalName} " +
                            "with moduleId=[$moduleId]"
                }
                // The returned file is still read below, so its existence is checked first.
                val file = handler.deleteState(moduleId)

                if (!file.exists()) {
                    // If throwOnRetrievalFailure returns, reading the missing file below fails and
                    // is caught, leaving hvData null.
                    handler.throwOnRetrievalFailure()
                }

                // Unreadable or malformed content yields null instead of throwing.
                val hvData =
                    runCatching { handler.gson.fromJson(file.readText(), HKStateData::class.java) }
                        .getOrNull()

                cLogDebug(p1) { "retrieveState: hvData from file: $hvData" }

                // When hvData is null, the result is null without an error log. Only a throw from
                // component3 is logged.
                val result = runCatching { hvData?.component3() }
                    .onFailure {
                        cLogError(p1, it) {
                            "retrieveState: Unable to parse JSON for ${JSONObject::class.simpleName}. " +
                                    "File: ${file.name}"
                        }
                    }.getOrNull()

                // Storage is cleared on every path past this point, including both error exits
                // below.
                handler.clearStorage()

                // A saved error takes precedence over a missing result and is rethrown together
                // with the saved response.
                if (hvData?.hvError != null) {
                    throw HVErrorException(
                        hvData.hvError,
                        hvData.hvResponse
                    )
                }

                // For a null result throwOnRetrievalFailure is called. If it returns, null is
                // returned.
                if (result == null)
                    handler.throwOnRetrievalFailure()

                return result
            }

            // Caller's simple class name without anonymous-class suffixes, cut to 23 characters below API 26
            private inline fun logTag(scope: CoroutineScope?): String {
                var tag = StackTraces.callerElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                    ?: scope?.javaClass?.canonicalName ?: "N/A"
                val matcher = LogTagPatterns.anonymousClassSuffix.matcher(tag)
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
                val logger = AppLogger.getInstance()
                val builder = StringBuilder().append(logTag(scope)).append(" - ")
                if (!LogLineWriter.writeChecked(builder, message(), " ", logger, AppLogger.Level.DEBUG)) {
                    val packageName = appPackageName()
                    if (LogcatConfig.isEnabled() && packageName.startsWith("co.belrabex")) {
                        logTag(scope)
                        message()
                    }
                }
            }

            /**
             * The throwable's localized message is appended on its own line. When it is null,
             * nothing is added.
             */
            private inline fun cLogError(scope: CoroutineScope?, throwable: Throwable, message: () -> String) {
                val logger = AppLogger.getInstance()
                val builder = StringBuilder().append(logTag(scope)).append(" - ").append(message()).append(' ')
                LogSuffixWriter.write(
                    builder,
                    throwable.localizedMessage?.let { "\n$it" } ?: "",
                    logger,
                    AppLogger.Level.ERROR
                )
                val packageName = appPackageName()
                if (LogcatConfig.isEnabled() && packageName.startsWith("co.belrabex")) {
                    logTag(scope)
                    message()
                    throwable.localizedMessage?.let { "\n$it" }
                }
            }
        }
