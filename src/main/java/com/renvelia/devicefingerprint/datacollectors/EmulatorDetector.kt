/*
 * Flags the device as a likely emulator by lowercasing Build identity fields and scanning each for
 * any entry of emulatorKeywords, stopping at the first hit. If no keyword matches, it falls back
 * to two brand-specific checks that look for an x86_64 ABI on Samsung "SM-" or ASUS "ASUS_"
 * models. isEnabled returns this result directly, and any exception yields false after being
 * reported.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.os.Build
import com.renvelia.devicefingerprint.tools.CrashReporter
import java.util.Locale

class EmulatorDetector : HasFeature {
    /**
     * Entries are matched as substrings ignoring case, so mixed-case entries such as "SM-S908E"
     * still match the lowercased traits, and a short entry like "bst" matches any field containing
     * those letters anywhere.
     */
    val emulatorKeywords = listOf(
        "generic",
        "ranchu",
        "goldfish",
        "vbox86",
        "sdk_gphone",
        "emulator",
        "qemu",
        "p3sxxx",
        "exynos2100",
        "bluestacks",
        "bst",
        "b0q",
        "b0qxxx",
        "SM-S908E",
        "taro",
        "TP1A.220624.014",
        "arm64-v8a",
        "x86_64",
        "vili",
        "vili_in",
        "2107113SI",
        "SKQ1.211006.001",
        "motion_phone_arm64",
        "genymobile",
        "appetize.io",
        "goldfish_x86_64",
        "sdk_gphone64_x86_64",
        "beyond1q",
        "beyond1qlteue",
        "universal8895",
        "z3q",
        "z3qksx",
        "exynos8895",
        "nox",
        "memu",
        "ldplayer",
        "andy",
        "ttvm",
        "r3qxx",
        "SM8150",
        "SM-A908N"
    )

    override fun isEnabled(): Boolean {
        return hasEmulatorBuildTraits()
    }

    fun hasEmulatorBuildTraits(): Boolean {
        return try {
            // SOC_MODEL exists only from API 31, so it is read only on S and above; otherwise both
            // lists hold the same nine fields.
            val suspiciousBuildTraits = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                listOf(
                    Build.PRODUCT.lowercase(Locale.ROOT),
                    Build.MANUFACTURER.lowercase(Locale.ROOT),
                    Build.MODEL.lowercase(Locale.ROOT),
                    Build.HARDWARE.lowercase(Locale.ROOT),
                    Build.BOARD.lowercase(Locale.ROOT),
                    Build.BRAND.lowercase(Locale.ROOT),
                    Build.DEVICE.lowercase(Locale.ROOT),
                    Build.FINGERPRINT.lowercase(Locale.ROOT),
                    Build.SOC_MODEL.lowercase(Locale.ROOT), // API 31
                    Build.TAGS.lowercase(Locale.ROOT)
                )
            } else {
                listOf(
                    Build.PRODUCT.lowercase(Locale.ROOT),
                    Build.MANUFACTURER.lowercase(Locale.ROOT),
                    Build.MODEL.lowercase(Locale.ROOT),
                    Build.HARDWARE.lowercase(Locale.ROOT),
                    Build.BOARD.lowercase(Locale.ROOT),
                    Build.BRAND.lowercase(Locale.ROOT),
                    Build.DEVICE.lowercase(Locale.ROOT),
                    Build.FINGERPRINT.lowercase(Locale.ROOT),
                    Build.TAGS.lowercase(Locale.ROOT)
                )
            }
            var suspicious = false
            // The labelled break leaves both loops on the first match; for example a HARDWARE
            // value of "ranchu" matches the "ranchu" keyword and ends the scan.
            outerLoop@ for (build in suspiciousBuildTraits) {
                for (keyword in emulatorKeywords) {
                    if (build.contains(keyword, ignoreCase = true)) {
                        suspicious = true
                        break@outerLoop
                    }
                }
            }

            // if no matches with the above. lets try something else
            if (!suspicious) {
                if (Build.BRAND.equals("samsung", ignoreCase = true)) {
                    // a Samsung "SM-" model reporting an x86_64 ABI
                    if (Build.MODEL.startsWith("SM-")) {
                        // The "SM-" prefix check is case-sensitive, and SUPPORTED_ABIS must hold
                        // exactly "x86_64" as one of its elements.
                        if (Build.SUPPORTED_ABIS.contains("x86_64")) {
                            suspicious = true
                        }
                    }
                } else if (Build.BRAND.equals("asus", ignoreCase = true)) {
                    // an "ASUS_" model on an x86_64 CPU ABI
                    if (Build.MODEL.startsWith("ASUS_")) {
                        // Unlike the Samsung branch, this looks only at the primary CPU_ABI,
                        // compared ignoring case.
                        if (Build.CPU_ABI.equals("x86_64", ignoreCase = true)) {
                            suspicious = true
                        }
                    }
                }
            }
            suspicious
        } catch (e: Throwable) {
            CrashReporter.report(e)
            false
        }
    }
}
