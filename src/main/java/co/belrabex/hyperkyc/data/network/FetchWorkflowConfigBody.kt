/*
 * Loads the workflow configuration for an app and workflow, and logs the call. On failure it
 * clears the session's config and rethrows the error. The request body runs inside runCatching. It
 * awaits NetworkRepo's prefetched deferred config when one exists, and otherwise calls the fetch
 * API. callerTag builds log tags from the calling frame's class, and applicationPackageName gates
 * the debug-only blocks by the host package.
 */
package co.belrabex.hyperkyc.data.network

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.HyperKycSession
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import java.io.File
import kotlinx.coroutines.CoroutineScope
import app.logging.Logger

internal suspend fun CoroutineScope.fetchWorkflowConfigBody(
    appId: String,
    workflowId: String,
    cacheDir: File,
    workflowConfigJson: String,
): WorkflowConfig {
    val result = runCatching {
        // A new Throwable's first stack frame is the current function, so the tag comes from its
        // enclosing class.
        Logger.getInstance().log(Logger.LogLevel.DEBUG, "${callerTag(Throwable().stackTrace.firstOrNull(), this)} - fetchWorkflowConfig() called with: appId = $appId, workflowId = $workflowId, cacheDir = $cacheDir, workflowConfigJson = $workflowConfigJson ")
        if (DebugFlags.isDebugEnabled() && applicationPackageName.contains("co.belrabex")) {
            // Debug echo of the call; only its parts are evaluated, nothing is printed
            callerTag(Throwable().stackTrace.firstOrNull(), this)
            cacheDir.toString()
        }

        // Prefer a prefetched config; fall back to the API when there is none
        NetworkRepo.prefetchWorkflowConfigDeferred?.await()
            ?: NetworkRepo.callWorkflowConfigFetchAPI(appId, workflowId, cacheDir, 0, workflowConfigJson)
    }
    val exception = result.exceptionOrNull()
    if (exception != null) {
        // Clears the session's config when the fetch fails; the exception itself is still rethrown
        // below.
        HyperKycSession.instance.workflowConfig = null
        val failureDetail = exception.localizedMessage?.let { "\n$it" } ?: ""
        Logger.getInstance().log(Logger.LogLevel.ERROR, "${callerTag(Throwable().stackTrace.firstOrNull(), this)} - fetchWorkflowConfig() failed $failureDetail ")
        if (DebugFlags.isDebugEnabled() && applicationPackageName.contains("co.belrabex")) {
            // Debug echo of the failure; only its parts are evaluated, nothing is printed
            callerTag(Throwable().stackTrace.firstOrNull(), this)
            exception.localizedMessage?.let { "\n$it" }
        }
    }
    // Returns the config on success, or rethrows the caught exception unchanged so callers see the
    // original failure.
    return result.getOrThrow()
}

private fun callerTag(stack: StackTraceElement?, scope: CoroutineScope): String {
    val name = stack?.className?.substringAfterLast('.')
        ?: scope.javaClass.canonicalName
        ?: "N/A"
    val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(name)
    // Removes every match of the anonymous-suffix pattern; a name without a match is used
    // unchanged.
    val tag = if (matcher.find()) matcher.replaceAll("") else name
    // Below API 26 the tag is cut to 23 characters, so a 30-character name keeps its first 23.
    return if (tag.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        tag.substring(0, 23)
    else
        tag
}

private val applicationPackageName: String
    get() = try {
        // Reads the application through reflection; any failure yields an empty string, which
        // makes the debug checks false.
        val appGlobals = Class.forName("android.app.AppGlobals")
        val app = appGlobals.getMethod("getInitialApplication").invoke(null) as Application
        app.packageName
    } catch (e: Throwable) {
        ""
    }
