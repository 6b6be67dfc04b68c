/*
 * Fetches the KYC country list and logs the call and any failure under a tag taken from the call
 * stack. fetchCountries uses the result of a prefetch already started in NetworkRepo and calls the
 * fetch API only when there is no prefetch or it yields null. Any throwable is logged and then
 * rethrown.
 */
package co.belrabex.hyperkyc.data.network

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.data.models.KycCountry
import java.io.File
import kotlinx.coroutines.CoroutineScope
import app.logging.Logger

/**
 * Resolves a log tag from the calling class, falling back to [receiver]'s class name.
 * Inlined so that the stack trace is taken at the call site.
 */
@Suppress("NOTHING_TO_INLINE")
private inline fun callerTag(receiver: Any?): String {
    // Because the function is inlined, the first stack frame belongs to the calling class. Its
    // simple name is used, then the receiver's canonical name, then "N/A".
    var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
        ?: receiver?.javaClass?.canonicalName
        ?: "N/A"
    val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    // Below API 26, log tags are capped at 23 characters, so a 30-character class name keeps only
    // its first 23.
    return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
}

suspend fun CoroutineScope.fetchCountries(
    cacheDir: File?,
    countriesJson: String?
): List<KycCountry>? = try {
    Logger.getInstance().log(
        Logger.LogLevel.DEBUG,
        "${callerTag(this)} - fetchCountries() called with cacheDir = $cacheDir, countriesJson = $countriesJson "
    )

    if (!DebugFlags.isDebugEnabled()) {
        val pkg = try {
            val cls = Class.forName("android.app.AppGlobals")
            val method = cls.getMethod("getInitialApplication")
            val app = method.invoke(null) as Application
            app.packageName
        } catch (e: Throwable) {
            ""
        }
        if (DebugFlags.isDebugEnabled() && pkg.startsWith(
                "co.belrabex"
            )
        ) {
            // Only the caller tag is resolved here; nothing is logged.
            callerTag(this)
        }
    }

    // await suspends until the prefetch finishes. A missing deferred or a null result falls
    // through to the API call, and an exception from either lands in the catch below.
    val countries =
        NetworkRepo.prefetchCountriesDeferred?.await() ?: NetworkRepo.callCountriesFetchAPI(
            cacheDir,
            countriesJson = countriesJson
        )
    countries
} catch (ex: Throwable) {
    Logger.getInstance().log(
        Logger.LogLevel.ERROR,
        "${callerTag(this)} - fetchCountries() failed ${ex.localizedMessage?.let { "\n$it" } ?: ""} "
    )

    // The package name is read by reflection. Any failure gives an empty string, which fails the
    // prefix check.
    val pkg = try {
        val cls = Class.forName("android.app.AppGlobals")
        val method = cls.getMethod("getInitialApplication")
        val app = method.invoke(null) as Application
        app.packageName
    } catch (e: Throwable) {
        ""
    }
    if (DebugFlags.isDebugEnabled() && pkg.startsWith("co.belrabex")) {
        // Only the caller tag is resolved here; nothing is logged.
        callerTag(this)
    }
    // Rethrowing after logging lets callers see every failure, including coroutine cancellation,
    // since the catch takes any Throwable.
    throw ex
}
