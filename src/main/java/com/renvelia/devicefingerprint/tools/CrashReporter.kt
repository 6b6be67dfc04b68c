package com.renvelia.devicefingerprint.tools

import android.util.Log

import com.renvelia.devicefingerprint.ApiInternal

internal object CrashReporter {
    fun report(error: Throwable) {
        // If analyticsLogger is null, the error reaches only logcat.
        ApiInternal.analyticsLogger?.logError("HandledCrash", error)
        Log.e("SdkCrash", "run: ${error.message}")
        Log.e("SdkCrash", "run: ${error.localizedMessage}")
        Log.e("SdkCrash", "run: ${of.ThrowableNames.describe(error)}")
    }
}
