/*
 * Suspend function that logs a debug line tagged with the caller's class name, then returns a
 * state file for a module. When no module id is given, it returns the handler's shared data file.
 * Otherwise it returns a JSON file named after the id inside the result directory.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build

import java.io.File

import kotlinx.coroutines.CoroutineScope

import app.logging.Logger

class GetStateFileCoroutine(
    val handler: LowMemoryStateHandler,
    val moduleId: String?
) : suspend (CoroutineScope) -> File {
    override suspend fun invoke(scope: CoroutineScope): File {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()

        // log tag: simple name of the calling class, falling back to the scope's class
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: scope.javaClass.canonicalName
            ?: "N/A"
        // Removes every match of the anonymous-suffix pattern from the tag.
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // tags are limited to 23 characters before API 26
        val shortTag = if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
        val prefix = builder.append(shortTag).append(" - ")
        val message = "getStateFile: called with moduleId=[$moduleId]"

        // The block below runs only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(prefix, message, " ", logger, level)) {
            // Reads the package name by reflection through AppGlobals; any thrown error yields the
            // default instead of propagating.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")

            // The debug path needs the debug flag and a package name starting with co.belrabex.
            if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                // tag is computed again for the debug log line only
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: scope.javaClass.canonicalName
                    ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }

        // For example, moduleId "face" gives face.json inside sdkResultDir, while null gives
        // hvDataFile.
        return if (moduleId == null) handler.hvDataFile else File(
            handler.sdkResultDir,
            "$moduleId.json"
        )
    }
}
