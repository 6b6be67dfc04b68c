/*
 * Reads and writes private SharedPreferences. Every method catches any Throwable, reports it and
 * falls back to a default instead of throwing. storeValue saves a string together with its hash
 * under key + "_hash", and isValueTampered recomputes that hash to spot edits made outside these
 * methods. The check only holds when both methods open the same preferences file. Writes use
 * apply, which updates the in-memory values at once and writes to disk in the background.
 */
package com.renvelia.devicefingerprint.tools

import android.app.Application
import android.content.Context

import com.renvelia.base.Hashing

import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

internal object PreferencesStore {

    private val PREF_BRIDGE = `Deobfuscator$devicefingerprint$Release`.getString(-6847470737179779854L)
    private val PREF_USER = `Deobfuscator$devicefingerprint$Release`.getString(-6847470917568406286L)
    private val PREF_RISK_META = `Deobfuscator$devicefingerprint$Release`.getString(-6847471067892261646L)
    private val PREF_SDK_META = `Deobfuscator$devicefingerprint$Release`.getString(-6847471128021803790L)
    private val PREF_DEVICE_META = `Deobfuscator$devicefingerprint$Release`.getString(-6847471205331215118L)
    private val PREF_PROFILE_META = `Deobfuscator$devicefingerprint$Release`.getString(-6847471286935593742L)
    private val PREF_BRAND_META = `Deobfuscator$devicefingerprint$Release`.getString(-6847471424374547214L)
    private val PREF_OBSERVE_META = `Deobfuscator$devicefingerprint$Release`.getString(-6847471553223566094L)
    private val PREF_FLAG_META = `Deobfuscator$devicefingerprint$Release`.getString(-6847471613353108238L)
    private val PREF_SESSION_META = `Deobfuscator$devicefingerprint$Release`.getString(-6847471712137356046L)

    /**
     * Returns default when the key is missing, when the stored value is null and when the read
     * fails.
     */
    fun getStoredValue(context: Context, key: String, default: String): String {
        return try {
            context.getSharedPreferences(`Deobfuscator$devicefingerprint$Release`.getString(-6847469946905797390L), Context.MODE_PRIVATE)
                .getString(key, default) ?: default
        } catch (error: Throwable) {
            CrashReporter.report(error)
            default
        }
    }

    fun clearPreferences(application: Application) {
        try {
            application.getSharedPreferences(`Deobfuscator$devicefingerprint$Release`.getString(-6847469246826128142L), Context.MODE_PRIVATE)
                .edit().run {
                    clear()
                    apply()
                }
        } catch (error: Throwable) {
            CrashReporter.report(error)
        }
    }

    /**
     * Only ever stores true under the key.
     */
    fun putFlag(application: Application, key: String) {
        try {
            application.getSharedPreferences(`Deobfuscator$devicefingerprint$Release`.getString(-6847468800149529358L), Context.MODE_PRIVATE)
                .edit().run {
                    putBoolean(key, true)
                    apply()
                }
        } catch (error: Throwable) {
            CrashReporter.report(error)
        }
    }

    fun storeValue(application: Application, key: String, value: String) {
        try {
            application.getSharedPreferences(`Deobfuscator$devicefingerprint$Release`.getString(-6847469706387628814L), Context.MODE_PRIVATE)
                .edit().run {
                    // The value and its hash are put in the same editor, so one apply commits both
                    // together.
                    val hash = Hashing.hashString(value)
                    putString(key, value)
                    putString("${key}_hash", hash)
                    apply()
                }
        } catch (error: Throwable) {
            CrashReporter.report(error)
        }
    }

    /**
     * Returns true when the value or its hash is missing or no longer matches. For example, a
     * stored "abc" edited to "abd" hashes differently and reports true. A read failure returns
     * false.
     */
    fun isValueTampered(context: Context, key: String): Boolean = try {
        val prefs = context.getSharedPreferences(`Deobfuscator$devicefingerprint$Release`.getString(-6847470367812592398L), Context.MODE_PRIVATE)
        val storedValue = prefs.getString(key, null)
        val storedHash  = prefs.getString("${key}_hash", null)
        storedValue == null || storedHash == null || storedHash != Hashing.hashString(storedValue)
    } catch (error: Throwable) {
        CrashReporter.report(error)
        false
    }
}
