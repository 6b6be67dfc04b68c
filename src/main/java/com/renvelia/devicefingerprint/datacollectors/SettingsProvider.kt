package com.renvelia.devicefingerprint.datacollectors

import android.content.ContentResolver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.provider.Settings
import com.renvelia.devicefingerprint.tools.CrashReporter
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release` as Deobfuscator

class SettingsProvider(private val contentResolver: ContentResolver, private val context: Context) :
	SettingsCollector {
	override fun getGlobalSettingValue1(): String {
		return getGlobalSetting(Deobfuscator.getString(-6847502026016531214L))
	}

	override fun getGlobalSettingValue(): String {
		return getGlobalSetting(Deobfuscator.getString(-6847502455513260814L))
	}

	/**
	 * Absent keys and thrown errors map to separate fallback strings, so the result is never null.
	 */
	private fun getSecureSetting(value: String): String {
		return try {
			Settings.Secure.getString(contentResolver, value) ?: Deobfuscator.getString(-6847503765478286094L)
		} catch (e: Throwable) {
			CrashReporter.report(e)
			Deobfuscator.getString(-6847503761183318798L)
		}
	}

	override fun getSecureSettingValue1(): String {
		// Below Android P the secure setting is not read and a fixed fallback string is returned
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return getSecureSetting(Deobfuscator.getString(-6847502910779794190L))
		}
		return Deobfuscator.getString(-6847502983794238222L)
	}

	override fun getSystemSettingValue1(): String {
		return getSystemSetting(Deobfuscator.getString(-6847503486305411854L))
	}

	override fun getSystemSettingValue(): String {
		return getSystemSetting(Deobfuscator.getString(-6847503099758355214L))
	}

	override fun getGlobalSettingValue3(): String {
		return getGlobalSetting(Deobfuscator.getString(-6847502408268620558L))
	}

	override fun getGlobalSettingValue4(): String {
		return getGlobalSetting(Deobfuscator.getString(-6847502283714568974L))
	}

	override fun getSystemSettingValue3(): String {
		return getSystemSetting(Deobfuscator.getString(-6847503237197308686L))
	}

	override fun getSystemSettingValue4(): String {
		return getSystemSetting(Deobfuscator.getString(-6847503151297962766L))
	}

	override fun getGlobalSettingValue5(): String {
		return getGlobalSetting(Deobfuscator.getString(-6847502670261625614L))
	}

	override fun getSystemSettingValue5(): String {
		return getSystemSetting(Deobfuscator.getString(-6847503284441948942L))
	}

	override fun getSecureSettingValue(): String {
		return getSecureSetting(Deobfuscator.getString(-6847502988089205518L))
	}

	override fun getSystemSettingValue6(): String {
		return getSystemSetting(Deobfuscator.getString(-6847503366046327566L))
	}

	override fun getSecureSettingValue3(): String {
		return getSecureSetting(Deobfuscator.getString(-6847502820585480974L))
	}

	override fun getSecureSettingValue4(): String {
		return getSecureSetting(Deobfuscator.getString(-6847502726096200462L))
	}

	override fun getSystemSettingValue7(): String {
		return getSystemSetting(Deobfuscator.getString(-6847503421880902414L))
	}

	override fun getGlobalSettingValue6(): String {
		return getGlobalSetting(Deobfuscator.getString(-6847502571477377806L))
	}

	/**
	 * Same pattern as getSecureSetting against Settings.Global: null maps to one fallback, an
	 * exception to another after reporting.
	 */
	private fun getGlobalSetting(value: String): String {
		return try {
			Settings.Global.getString(contentResolver, value) ?: Deobfuscator.getString(-6847503537845019406L)
		} catch (e: Throwable) {
			CrashReporter.report(e)
			Deobfuscator.getString(-6847503533550052110L)
		}
	}

	/**
	 * Settings.System counterpart of the two helpers above.
	 */
	private fun getSystemSetting(value: String): String {
		return try {
			Settings.System.getString(contentResolver, value) ?: Deobfuscator.getString(-6847503993111552782L)
		} catch (e: Throwable) {
			CrashReporter.report(e)
			Deobfuscator.getString(-6847503988816585486L)
		}
	}

	override fun isGlobalSettingMatchedWithStickyExtra(): Boolean {
		try {
			// Registering a null receiver returns the current sticky Intent for the filter without
			// subscribing, or null when none has been broadcast.
			val intent = context.registerReceiver(
				null,
				IntentFilter(Deobfuscator.getString(-6847502077556138766L)),
			)
			// A missing intent or missing extra both collapse to -1, which falls outside the
			// accepted values.
			val extraValue = intent?.getIntExtra(Deobfuscator.getString(-6847502240764896014L), -1) ?: -1
			// Extra values 2 and 1 both count as set
			val extraSet = extraValue == 2 || extraValue == 1

			// True only when getGlobalSettingValue1 equals the expected string and the extra is 1
			// or 2; for example extra 2 with a different setting value gives false.
			return getGlobalSettingValue1() == Deobfuscator.getString(-6847502275124634382L) && extraSet
		} catch (e: Throwable) {
			CrashReporter.report(e)
		}
		return false
	}
}
