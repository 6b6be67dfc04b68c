/*
 * Writes three error-level lines under one tag through Sentry's logcat adapter: the message, the
 * localized message and the full stack trace.
 */
package com.renvelia.base

import io.sentry.android.core.SentryLogcatAdapter

fun reportCrash(th: Throwable) {
    SentryLogcatAdapter.e("BureauCrash", "run: ${th.message}")
    SentryLogcatAdapter.e("BureauCrash", "run: ${th.localizedMessage}")
    SentryLogcatAdapter.e("BureauCrash", "run: ${th.stackTraceToString()}")
}
