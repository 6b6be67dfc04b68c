/*
 * Reports a handled error: hands it to the shared analytics logger when one is set, then logs its
 * message, localized message and stack trace.
 */
package com.renvelia.devicefingerprint.tools

import android.util.Log

import com.renvelia.devicefingerprint.BureauAPIInternal

internal object CrashReporter {
    fun report(error: Throwable) {
        BureauAPIInternal.sharedAnalyticsLogger?.logError("HandledCrash", error)
        Log.e("SdkCrash", "run: ${error.message}")
        Log.e("SdkCrash", "run: ${error.localizedMessage}")
        Log.e("SdkCrash", "run: ${error.stackTraceToString()}")
    }
}
