package com.renvelia.devicefingerprint.datacollectors

import android.os.SystemProperties
import com.renvelia.devicefingerprint.tools.report

/** Reads the boot properties that verified boot sets. */
object BootloaderChecker {
    /**
     * Unlocked when verified boot reports the "orange" state or the flash lock is off. A failed
     * read counts as locked.
     */
    fun isBootloaderUnlocked(): Boolean = try {
        SystemProperties.get("ro.boot.verifiedbootstate") == "orange" ||
            SystemProperties.get("ro.boot.flash.locked") == "0"
    } catch (t: Throwable) {
        t.report()
        false
    }
}
