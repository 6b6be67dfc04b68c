/*
 * Small shared helpers: the clock, main-thread checks and posting, the ISO-8601 UTC date form, and
 * context lookups.
 */
package utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.model.SdkInstance
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import remote.AuthorizationHandler

fun currentMillis(): Long = System.currentTimeMillis()

fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

fun executeOnMainThread(block: () -> Unit) {
    // The block is posted, not run, so it runs later even when called from the main thread.
    Handler(Looper.getMainLooper()).post(block)
}

/** The ISO-8601 UTC form that session start times are stored in. */
fun isoDate(millis: Long): String = isoFormat().format(Date(millis))

fun parseDate(isoString: String): Date = isoFormat().parse(isoString)!!

/**
 * Each call builds its own formatter, because SimpleDateFormat keeps mutable state and is not
 * thread-safe.
 */
private fun isoFormat() =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

/**
 * Falls back to the context itself when it has no application context.
 */
fun Context.getAppContext(): Context = applicationContext ?: this

fun Context.getAuthorizationHandler(sdkInstance: SdkInstance) = AuthorizationHandler(getAppContext(), sdkInstance)

object TimeUtils {
    fun currentTimeMillis(): Long = currentMillis()
}
