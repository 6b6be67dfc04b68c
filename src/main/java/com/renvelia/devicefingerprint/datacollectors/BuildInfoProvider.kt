/*
 * Implements DeviceInfoSource by reading static Build fields, JVM system properties, the
 * elapsed-since-boot clock and the output of one shell command. Each getter does a single read
 * inside try/catch. On any Throwable it reports to CrashReporter and returns a fallback: a fixed
 * string, or 0L for the clock. None of the getters throws. They keep no state and may be called in
 * any order. What each one returns is set by the source it reads, noted at each getter below.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.os.Build
import android.os.SystemClock
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.tools.ShellCommandRunner
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

public class BuildInfoProvider : DeviceInfoSource {

    /**
     * Returns SDK_INT as decimal text, so API level 34 gives "34".
     */
    override fun getBrand(): String {
        return try {
            Build.VERSION.SDK_INT.toString()
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847482733023437582L) }
    }

    /**
     * Returns Build.VERSION.RELEASE, the user-visible release string.
     */
    override fun getModel(): String {
        return try {
            Build.VERSION.RELEASE
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847482694368731918L) }
    }

    /**
     * Returns Build.PRODUCT.
     */
    override fun getManufacturer(): String {
        return try {
            Build.PRODUCT.toString()
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847482754498274062L) }
    }

    /**
     * Reads a JVM system property. An unset property (null) gives the fallback after the elvis
     * operator. A thrown error is reported and gives the fallback in the catch.
     */
    override fun getDevice(): String {
        return try {
            System.getProperty(`Deobfuscator$devicefingerprint$Release`.getString(-6847482763088208654L))
                ?: `Deobfuscator$devicefingerprint$Release`.getString(-6847482810332848910L)
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847482758793241358L) }
    }

    /**
     * Pairs a system property, or a fallback when it is unset, with the text output of a shell
     * command. If either step throws, both halves are replaced by fallbacks, so a pair with one
     * real value and one fallback can only come from an unset property.
     */
    override fun getResolution(): Pair<String, String> {
        return try {
            val property = System.getProperty(`Deobfuscator$devicefingerprint$Release`.getString(-6847483055145984782L))
                ?: `Deobfuscator$devicefingerprint$Release`.getString(-6847483089505723150L)
            // Runs after the property read, so a failure here also discards the property value
            // already obtained.
            val output = ShellCommandRunner.runCommand(`Deobfuscator$devicefingerprint$Release`.getString(-6847483308549055246L))
            Pair(property, output)
        } catch (e: Throwable) {
            CrashReporter.report(e)
            Pair(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847483046556050190L),
                `Deobfuscator$devicefingerprint$Release`.getString(-6847483050851017486L)
            )
        }
    }

    /**
     * Returns Build.DEVICE.
     */
    override fun getOsVersion(): String {
        return try {
            Build.DEVICE.toString()
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847482737318404878L) }
    }

    /**
     * Returns Build.TIME, the build time in milliseconds since the epoch, as decimal text.
     */
    override fun getBuildId(): String {
        return try {
            Build.TIME.toString()
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847483042261082894L) }
    }

    /**
     * Returns Build.ID.
     */
    override fun getProduct(): String {
        return try {
            Build.ID.toString()
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847483037966115598L) }
    }

    /**
     * Returns Build.MANUFACTURER.
     */
    override fun getHardware(): String {
        return try {
            Build.MANUFACTURER
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847482634239189774L) }
    }

    /**
     * Returns Build.BOARD.
     */
    override fun getBoard(): String {
        return try {
            Build.BOARD.toString()
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847482750203306766L) }
    }

    /**
     * Returns SystemClock.elapsedRealtime, the milliseconds since boot with deep sleep included.
     * For example, one hour after boot it gives about 3600000.
     */
    override fun getTotalMemory(): Long {
        return try {
            SystemClock.elapsedRealtime()
        } catch (e: Throwable) { CrashReporter.report(e); 0L }
    }

    /**
     * Returns Build.MODEL.
     */
    override fun getLocale(): String {
        return try {
            Build.MODEL
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847482604174418702L) }
    }

    /**
     * Returns Build.FINGERPRINT, the full build fingerprint string.
     */
    override fun getTimeZone(): String {
        return try {
            Build.FINGERPRINT
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847482982131540750L) }
    }

    /**
     * Returns Build.BRAND.
     */
    override fun getSerial(): String {
        return try {
            Build.BRAND.toString()
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847482745908339470L) }
    }

    /**
     * Returns Build.HOST, the host name recorded for the build.
     */
    override fun getFingerprint(): String {
        return try {
            Build.HOST.toString()
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847482741613372174L) }
    }
}
