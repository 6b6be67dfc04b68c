/*
 * Reads battery state for DeviceStateSource from two places: a snapshot Intent captured once by
 * the constructor, and live BatteryManager properties. getLevel, getName, isActive and reset read
 * int extras from that snapshot, while getCount and getIndex query BatteryManager at call time.
 * Every method catches Throwable, reports it to CrashReporter and returns a fallback instead of
 * throwing.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.renvelia.devicefingerprint.tools.CrashReporter
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

class BatteryInfoProvider (val context: Context) : DeviceStateSource {

    val batteryIntent: Intent?

    init {
        // Registering a null receiver returns the current sticky broadcast matching the filter, or
        // null if there is none; because it is taken only here, snapshot-based values never change
        // over the object's lifetime.
        batteryIntent =
            context.registerReceiver(
                null,
                IntentFilter(`Deobfuscator$devicefingerprint$Release`.getString(-6847505169932591886L))
            )
    }

    override fun getLevel(): Int {
        return try {
            val level = batteryIntent?.getIntExtra(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847506127710298894L),
                -1
            )
            // Only positive values pass through: a missing extra (-1), a null intent or 0 all give
            // 0, so -1 comes back only when an exception is caught.
            if ((level ?: 0) > 0) {
                level ?: 0
            } else {
                0
            }
        } catch (e: Throwable) {
            CrashReporter.report(e)
            -1
        }

    }

    override fun getName(): String {
        var status = `Deobfuscator$devicefingerprint$Release`.getString(-6847505333141349134L)
        try {
            // A null intent and a missing extra both become -1 and get their own string; 2 through
            // 7 each map to a distinct string, and any other code, such as 1, takes the else
            // branch. If the read throws, status keeps the default set above.
            status = when (batteryIntent?.getIntExtra(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847505337436316430L),
                -1
            ) ?: -1) {
                -1 -> `Deobfuscator$devicefingerprint$Release`.getString(-6847505367501087502L)
                2 -> `Deobfuscator$devicefingerprint$Release`.getString(-6847506162070037262L)
                3 -> `Deobfuscator$devicefingerprint$Release`.getString(-6847506183544873742L)
                4 -> `Deobfuscator$devicefingerprint$Release`.getString(-6847506243674415886L)
                5 -> `Deobfuscator$devicefingerprint$Release`.getString(-6847506265149252366L)
                6 -> `Deobfuscator$devicefingerprint$Release`.getString(-6847506320983827214L)
                7 -> `Deobfuscator$devicefingerprint$Release`.getString(-6847506222199579406L)
                else -> `Deobfuscator$devicefingerprint$Release`.getString(-6847506406883173134L)
            }
        } catch (e: Throwable) {
            CrashReporter.report(e)
        }

        return status
    }

    override fun getCount(): Int {
        return try {
            val batteryManager
                    = context.getSystemService(`Deobfuscator$devicefingerprint$Release`.getString(-6847505371796054798L))
                    as BatteryManager
            // Read live on each call; 0 is returned only when the service lookup, cast or property
            // read throws.
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
        } catch (e: Throwable) {
            CrashReporter.report(e)
            0
        }
    }

    override fun isActive(): Boolean {
        return try {
            val state = batteryIntent?.getIntExtra(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847506041810952974L),
                -1
            )
            // Only these three plugged values count; the -1 default, a null snapshot or any other
            // value gives false.
            state == BatteryManager.BATTERY_PLUGGED_AC ||
                    state == BatteryManager.BATTERY_PLUGGED_USB ||
                    state == BatteryManager.BATTERY_PLUGGED_WIRELESS
        } catch (e: Throwable) {
            CrashReporter.report(e)
            false
        }
    }

    override fun getIndex(): Int {
        return try {
            val batteryManager
                    = context.getSystemService(`Deobfuscator$devicefingerprint$Release`.getString(-6847505706803503886L))
                    as BatteryManager
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percentage, read live
            // rather than from the snapshot.
            val index = batteryManager.getIntProperty(
                BatteryManager.BATTERY_PROPERTY_CAPACITY
            )
            index
        } catch (e: Throwable) {
            CrashReporter.report(e)
            0
        }
    }

    override fun reset() {
        try {
            batteryIntent?.getIntExtra(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847506076170691342L),
                Int.MIN_VALUE
            )
        } catch (e: Throwable) {
            CrashReporter.report(e)
        }
    }
}
