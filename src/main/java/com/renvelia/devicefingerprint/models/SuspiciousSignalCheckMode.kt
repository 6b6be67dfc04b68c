package com.renvelia.devicefingerprint.models

/** INSTANT checks each signal once; CONTINUOUS keeps polling at the given frequency. */
enum class SuspiciousSignalCheckMode { INSTANT, CONTINUOUS }
