/*
 * Every call reads android.os.Build and the context's display density afresh and returns a new
 * read-only map; nothing is cached.
 */
@file:JvmName("DeviceExtensionsKt")
package co.belrabex.hypersnapsdk.utils

import android.content.Context
import android.os.Build

/** Device facts sent with each analytics event. */
fun getDeviceProperties(context: Context): Map<String, Any?> = mapOf(
    "manufacturer" to Build.MANUFACTURER,
    "model" to Build.MODEL,
    "screenDensity" to context.resources.displayMetrics.densityDpi
)

/**
 * "version" is the release string the user sees, while "sdkInt" is the numeric API level, so both
 * are sent.
 */
fun getOsProperties(context: Context): Map<String, Any?> = mapOf(
    "name" to "Android",
    "version" to Build.VERSION.RELEASE,
    "sdkInt" to Build.VERSION.SDK_INT
)
