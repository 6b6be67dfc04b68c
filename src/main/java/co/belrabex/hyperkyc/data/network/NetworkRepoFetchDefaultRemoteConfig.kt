/*
 * Fetches the default remote configuration and logs the call and any failure. Each call first
 * writes a debug log line. It then takes the result of
 * NetworkRepo.prefetchDefaultRemoteConfigDeferred when that deferred exists and yields non-null,
 * and otherwise calls NetworkRepo.callDefaultRemoteConfigFetchAPI with the cache directory and the
 * JSON. A failure is logged at error level and then rethrown to the caller unchanged.
 */
package co.belrabex.hyperkyc.data.network

import android.app.Application
import android.os.Build

import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.core.hv.models.HSDefaultRemoteConfig

import java.io.File
import java.util.Objects

import kotlinx.coroutines.CoroutineScope

import app.logging.Logger

/**
 * Holds the cache directory and config JSON that are passed unchanged to the direct fetch API.
 */
internal class NetworkRepoFetchDefaultRemoteConfig(
    private val cacheDir: File,
    private val defaultRemoteConfigJson: String
) {
    /**
     * Suspends because it may await the shared prefetch deferred.
     */
    suspend operator fun invoke(
        scope: CoroutineScope
    ): HSDefaultRemoteConfig = runCatching {

        val logger = Logger.getInstance()
        // The tag is the simple class name of the top stack frame, for example "Foo$invoke$1" from
        // "a.b.Foo$invoke$1". It falls back to the scope's canonical name, then to "N/A".
        val anonymousSuffix = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.') ?: scope.javaClass.canonicalName ?: "N/A"
        val anonymousSuffixMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(anonymousSuffix)
        val tag = if (anonymousSuffixMatcher.find()) anonymousSuffixMatcher.replaceAll("") else anonymousSuffix
        // Android log tags were limited to 23 characters before API 26, so a 30-character tag
        // keeps its first 23 characters on API 25 and stays whole on API 26 or later.
        val logTag = if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
        logger.log(Logger.LogLevel.DEBUG, "$logTag - fetchDefaultRemoteConfig() called with cacheDir = $cacheDir ")

        if (!DebugFlags.isDebugEnabled()) {
            // The package name is read by reflection. Any failure, such as a missing class or a
            // null application failing the cast, gives an empty string, which never passes the
            // startsWith check.
            val packageName = runCatching {
                val activityThreadClass = Class.forName("android.app.AppGlobals")
                val getApplicationMethod = activityThreadClass.getMethod("getInitialApplication")
                val app = getApplicationMethod.invoke(null) as Application
                app.packageName
            }.getOrElse { "" }
            if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                // Tag and message are evaluated here but not written anywhere.
                val packageAnonymousSuffix = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.') ?: scope.javaClass.canonicalName ?: "N/A"
                val packageAnonymousSuffixMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(packageAnonymousSuffix)
                val packageTag = if (packageAnonymousSuffixMatcher.find()) packageAnonymousSuffixMatcher.replaceAll("") else packageAnonymousSuffix
                if (packageTag.length > 23 && Build.VERSION.SDK_INT < 26) packageTag.substring(0, 23) else packageTag
                Objects.toString(cacheDir)
            }
        }

        // call API from network repo
        val defaultRemoteConfig = NetworkRepo.prefetchDefaultRemoteConfigDeferred?.await()
            ?: NetworkRepo.callDefaultRemoteConfigFetchAPI(cacheDir, defaultRemoteConfigJson = defaultRemoteConfigJson)
        // If the deferred's await throws, the elvis fallback is skipped and the exception goes
        // straight to onFailure.
        defaultRemoteConfig
    }.onFailure {
        // runCatching also catches coroutine cancellation. Like any other throwable, it is logged
        // here and then rethrown by getOrThrow.
        val logger = Logger.getInstance()
        val anonymousSuffix = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.') ?: scope.javaClass.canonicalName ?: "N/A"
        val anonymousSuffixMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(anonymousSuffix)
        val tag = if (anonymousSuffixMatcher.find()) anonymousSuffixMatcher.replaceAll("") else anonymousSuffix
        val logTag = if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
        var message = "$logTag - " + "fetchDefaultRemoteConfig() failed "
        // A null localizedMessage adds nothing. "timeout" gives "<tag> -
        // fetchDefaultRemoteConfig() failed \ntimeout".
        message += it.localizedMessage?.let { localizedMessage -> "\n$localizedMessage" } ?: ""
        logger.log(Logger.LogLevel.ERROR, "$message ")

        // Same reflective lookup as above, falling back to an empty string on any failure.
        val packageName = runCatching {
            val activityThreadClass = Class.forName("android.app.AppGlobals")
            val getApplicationMethod = activityThreadClass.getMethod("getInitialApplication")
            val app = getApplicationMethod.invoke(null) as Application
            app.packageName
        }.getOrElse { "" }
        if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
            // Tag and message are evaluated here but not written anywhere.
            val packageAnonymousSuffix = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.') ?: scope.javaClass.canonicalName ?: "N/A"
            val packageAnonymousSuffixMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(packageAnonymousSuffix)
            val packageTag = if (packageAnonymousSuffixMatcher.find()) packageAnonymousSuffixMatcher.replaceAll("") else packageAnonymousSuffix
            if (packageTag.length > 23 && Build.VERSION.SDK_INT < 26) packageTag.substring(0, 23) else packageTag
            it.localizedMessage?.let { localizedMessage -> "\n$localizedMessage" }
        }
    }.getOrThrow()
}
