/*
 * Prefetches an app's remote config and UI config and hands the results to HyperSnapSDK, all
 * inside one runOnMain coroutine scope. Each request runs as an async Deferred stored on
 * NetworkRepo, so other code reading those fields shares this request's result. The remote config
 * is awaited first and parsed with Gson only on a 200 response with a body. A parsed config is
 * cached off the main thread when NetworkRepo.isPrefetch is set. The SDK config prefetch runs
 * next, then the UI config is awaited and applied if present, while logTag and hostPackageName
 * supply the log tag and package check.
 */
package co.belrabex.hyperkyc.data.network

import android.app.Application
import android.content.Context
import android.os.Build
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.runOnBackground
import co.belrabex.hyperkyc.runOnMain
import co.belrabex.hypersnapsdk.HyperSnapSDK
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.async
import app.logging.Logger

/**
 * The async blocks are children of the runOnMain scope, so this returns only after the UI config
 * await finishes.
 */
internal suspend fun prefetchInternalBody(context: Context, appId: String, workflowId: String) {
    runOnMain {
        val cacheDir: File = context.applicationContext.cacheDir

        NetworkRepo.prefetchRemoteConfigDeferred = async {
            NetworkRepo.fetchRemoteConfig(appId, cacheDir)
        }

        // Await remote-config.
        val remoteConfigResponse = runCatching {
            // The !! holds because the field was assigned just above with no suspension point in
            // between.
            NetworkRepo.prefetchRemoteConfigDeferred!!.await()
        }.onFailure { error ->
            val message = StringBuilder()
                .append(logTag(this@runOnMain))
                .append(" - Remote config prefetch failed ")
            LogUtils.appendAndLog(
                message,
                error.localizedMessage?.let { "\n$it" } ?: "",
                " ",
                Logger.getInstance(),
                Logger.LogLevel.ERROR
            )
            val packageName = hostPackageName()
            if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                // Evaluates the debug log arguments only; nothing is written here.
                logTag(this@runOnMain)
                error.localizedMessage?.let { "\n$it" }
            }
        }.getOrNull()
        // A failed fetch gives a null response whose statusCode is null, so it takes the else
        // branch like a 404 or a 200 with a null body, and the result is null.
        val remoteConfig: HSRemoteConfig? =
            if (remoteConfigResponse?.statusCode == 200 && remoteConfigResponse.body != null) {
                Gson().fromJson(
                    /* json = */ remoteConfigResponse.body,
                    /* classOfT = */ HSRemoteConfig::class.java
                )
            } else {
                val message = StringBuilder()
                    .append(logTag(this@runOnMain))
                    .append(" - ")
                if (!LogUtils.appendAndLog(
                        message,
                        "Remote config prefetch failed or returned non-200. Code=${remoteConfigResponse?.statusCode}",
                        " ",
                        Logger.getInstance(),
                        Logger.LogLevel.DEBUG
                    )
                ) {
                    val packageName = hostPackageName()
                    if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                        // Evaluates the debug log arguments only; nothing is written here.
                        logTag(this@runOnMain)
                        remoteConfigResponse?.statusCode
                    }
                }
                null
            }

        // The cache write is launched and not awaited, so the SDK and UI config steps below do not
        // wait for it.
        if (NetworkRepo.isPrefetch && remoteConfig != null) {
            runOnBackground {
                NetworkRepo.cacheRemoteConfig(context, remoteConfig, appId, workflowId)
            }
        }
        // This runs whether or not the remote config step produced a config.
        HyperSnapSDK.prefetchConfigs(context.applicationContext, listOf(appId), 3600)

        NetworkRepo.prefetchUIConfigDeferred = async {
            NetworkRepo.fetchUiConfig(appId, cacheDir, workflowId)
        }
        // A null UI config leaves the SDK's UI config unchanged.
        NetworkRepo.prefetchUIConfigDeferred?.await()?.let { uiConfig ->
            HyperSnapSDK.getInstance().setUiConfig(context, uiConfig)
        }
    }
}

// Log tag from the calling class name, falling back to the owner's class; trimmed to 23 chars below API 26.
private inline fun logTag(owner: Any?): String {
    // For a caller class "a.b.Foo", substringAfterLast keeps "Foo", while the canonical-name
    // fallback keeps the full package path.
    var tag = StackTraceUtil.caller("Throwable().stackTrace")?.className?.substringAfterLast('.')
        ?: owner?.javaClass?.canonicalName
        ?: "N/A"
    val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
}

// Package name of the running application, or an empty string if it cannot be resolved.
private fun hostPackageName(): String =
    runCatching {
        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
            .invoke(null) as Application).packageName
    }.getOrElse { "" }
