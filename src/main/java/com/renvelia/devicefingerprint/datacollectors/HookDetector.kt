/*
 * Looks for runtime hooking in two ways: by matching class names on the current call stack against
 * three prefixes, and through a native check in NDKMappers. addHookDetectionFlags runs both
 * checks, writes each result into the JSON model under its own key, and returns true if either one
 * fired. Errors in either check count as not detected.
 */
package com.renvelia.devicefingerprint.datacollectors

import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.tools.NDKMappers
import com.google.gson.JsonObject
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

class HookDetector(private val nativeMappers: NDKMappers) {

    fun hasHookingStackTrace(): Boolean {
        return try {
            // A new Throwable captures the calling thread's stack at this point, so only frames on
            // the thread that invokes this method are examined.
            val stackTraceClassNames = Throwable().stackTrace.map { it.className }
            stackTraceClassNames.any { className ->
                className.startsWith(`Deobfuscator$devicefingerprint$Release`.getString(-6847490116072219406L)) ||
                    className.startsWith(`Deobfuscator$devicefingerprint$Release`.getString(-6847490146136990478L)) ||
                    className.startsWith(`Deobfuscator$devicefingerprint$Release`.getString(-6847490189086663438L))
            }
        } catch (e: Throwable) {
            CrashReporter.report(e)
            false
        }
    }

    fun isFridaDetected(): Boolean {
        return try {
            // Only a native return value of 1 counts as detected, and any other value gives false.
            nativeMappers.checkFrida() == 1
        } catch (e: Throwable) {
            CrashReporter.report(e)
            false
        }
    }

    fun addHookDetectionFlags(model: JsonObject): Boolean {
        // Both checks run before the properties are written, so both keys are always added to the
        // model, which a short-circuiting || would not guarantee.
        val hasHookingStackTrace = hasHookingStackTrace()
        val isFridaDetected = isFridaDetected()

        model.addProperty(`Deobfuscator$devicefingerprint$Release`.getString(-6847489789654704910L), hasHookingStackTrace)
        model.addProperty(`Deobfuscator$devicefingerprint$Release`.getString(-6847489914208756494L), isFridaDetected)
        return hasHookingStackTrace || isFridaDetected
    }
}
