package app.sentry

import android.content.Context
import android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
import app.belvera.BelveraConfig
import app.logging.Logger
import io.sentry.Attachment
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions

/**
 * Check if the input string contains any element from list of filters, or the list is empty.
 */
fun String.containsAnyFilter(filters: List<String>): Boolean =
    filters.isEmpty() || filters.any { contains(it) }

/**
 * Checks if the content of a byte array contains any of the given filter strings.
 */
fun bytesMatchFilters(bytes: ByteArray, filters: List<String>): Boolean =
    try {
        // May encounter OutOfMemoryError creating a string.
        buildString { bytes.forEach { append(it.toInt().toChar()) } }.containsAnyFilter(filters)
    } catch (error: OutOfMemoryError) {
        //if OutOfMemoryError, we don't include the byte array in the conditional
        SentryLogcatAdapter.e("OutOfMemoryError", "Out of memory error occurred: ${error.message}")
        false
    }

/**
 * Returns whether the application is on release mode or not.
 */
fun Context.isReleaseBuild(): Boolean =
    (applicationContext.applicationInfo.flags and FLAG_DEBUGGABLE) == 0

/**
 * Starts Sentry for the app with [config]'s options; the environment is "release" or "debug" as
 * the app was built.
 */
fun Context.initSentry(config: BelveraConfig) =
    SentryAndroid.init(this) { it.applyConfig(if (isReleaseBuild()) "release" else "debug", config) }

/**
 * Updates the configuration options for sentry using [BelveraConfig]
 */
fun SentryOptions.applyConfig(env: String, config: BelveraConfig) {
    val sentryProperties = config.sentryProperties
    // Apply data to this sentry configs
    dsn = config.dsn.ifEmpty { "https://public-key@o0.ingest.sentry.io/0" }
    isDebug = sentryProperties.debug
    isEnableDeduplication = sentryProperties.anrEnabled
    environment = env
    release = config.tags["release"]
    config.tags.forEach { (key, value) -> setTag(key, value) }

    beforeSend = SentryOptions.BeforeSendCallback { event, hint ->
        hint.threadDump?.bytes?.let {
            // An empty filter list always matches; bytes too large to decode count as no match, so
            // such events are dropped here.
            if (!bytesMatchFilters(it, config.filters)) {
                return@BeforeSendCallback null
            }
        }

        // Events are kept only when their throwable's stack trace contains a filter, or has any
        // throwable if filters are empty; events with no throwable fall through to null.
        if (event.throwable?.throwableMatchesFilters(config.filters) == true) {
            val setConfig = this
            setConfig.release = config.tags["release"]
            event.tags?.forEach { (key, value) -> setConfig.setTag(key, value) }
            event.throwable?.stackTraceToString()?.let {
                Logger.getInstance().log(Logger.LogLevel.ERROR, it)
            }
            // Every kept event is raised to FATAL, whatever level it arrived with.
            event.level = SentryLevel.FATAL
            event.exceptions?.forEach { exception -> exception.mechanism = sentryProperties.createEvent() }
            event.unhandledException?.mechanism = sentryProperties.createEvent()
            // The current log file, when one exists, travels with the event as an attachment.
            Logger.getInstance().logFile()?.path?.let { path -> hint.addAttachment(Attachment(path)) }
            return@BeforeSendCallback event
        }

        null
    }
    isEnableAutoSessionTracking = false
    // 1024 * 1024 * 500 = 524,288,000 bytes.
    maxAttachmentSize = 1024L * 1024L * 500 // 500MB
    // These settings exist only on the Android subclass; plain SentryOptions skip them.
    if (this is SentryAndroidOptions) {
        isAttachScreenshot = sentryProperties.enabled
        enableAllAutoBreadcrumbs(sentryProperties.captureUncaught)
        isAnrEnabled = true
        isAttachAnrThreadDump = true
    }
}

/**
 * Check if the throwable's stack trace matches any filter from list.
 */
fun Throwable.throwableMatchesFilters(filters: List<String>): Boolean =
    runCatching {
        // A failure while rendering the stack trace counts as no match instead of escaping
        // beforeSend.
        filters.isEmpty() || filters.any { stackTraceToString().contains(it) }
    }.getOrDefault(false)
