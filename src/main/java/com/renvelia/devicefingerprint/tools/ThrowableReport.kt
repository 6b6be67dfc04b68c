package com.renvelia.devicefingerprint.tools

/** Reports this throwable through CrashReporter. */
internal fun Throwable.report() = CrashReporter.report(this)
