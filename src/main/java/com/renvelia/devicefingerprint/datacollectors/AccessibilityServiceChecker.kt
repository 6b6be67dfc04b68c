/*
 * Reports whether either of two accessibility services, named by strings that getString resolves
 * from numeric keys, is enabled on the device. isSupported passes each name to the companion
 * helper isServiceEnabled, which scans the AccessibilityManager's enabled list; any failure is
 * reported to CrashReporter and counts as not enabled.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.view.accessibility.AccessibilityManager
import com.renvelia.devicefingerprint.tools.CrashReporter
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

class AccessibilityServiceChecker(val context: Context) : FeatureCheck {
    companion object {
        init {
            // evaluated once when the class loads; the values are not kept
            `Deobfuscator$devicefingerprint$Release`.getString(-6847491056670057230L)
            `Deobfuscator$devicefingerprint$Release`.getString(-6847491168339206926L)
        }

        fun isServiceEnabled(context: Context, serviceId: String): Boolean {
            return try {
                val am = context.getSystemService(
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847490266396074766L)
                ) as AccessibilityManager
                var found = false
                // Passing -1 sets every feedback-type bit, so enabled services of all feedback
                // types are listed.
                val enabledServices = am.getEnabledAccessibilityServiceList(-1)
                // Matching is by substring, so serviceId only needs to appear somewhere in an
                // enabled service's id; the loop stops at the first match.
                for (enabledService in enabledServices) {
                    if (enabledService.id.contains(
                            serviceId
                        )
                    ) {
                        found = true
                        break
                    }
                }
                found
            } catch (e: Throwable) {
                CrashReporter.report(e)
                false
            }
        }
    }

    override fun isSupported(): Boolean {
        // The second lookup runs only when the first returns false.
        return isServiceEnabled(
            context,
            `Deobfuscator$devicefingerprint$Release`.getString(-6847490756022346510L)
        ) ||
            isServiceEnabled(
                context,
                `Deobfuscator$devicefingerprint$Release`.getString(-6847490867691496206L)
            )
    }
}
