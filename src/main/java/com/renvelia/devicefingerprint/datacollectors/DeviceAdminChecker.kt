/*
 * Answers three yes/no questions about this app's manifest metadata and the device's active device
 * administrators, reading PackageManager or DevicePolicyManager again on every call. Each method
 * catches any Throwable, reports it through CrashReporter and returns false, so false means either
 * "no" or "could not tell".
 */
package com.renvelia.devicefingerprint.datacollectors

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.pm.PackageManager
import com.renvelia.devicefingerprint.tools.CrashReporter
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release` as Deobfuscator

class DeviceAdminChecker(private val context: Context) {

	fun hasSuspiciousMetaData(): Boolean {
		try {
			val appInfo = context.packageManager.getApplicationInfo(
				context.packageName, PackageManager.GET_META_DATA
			)
			return appInfo.metaData.keySet().any { key ->
				key.contains(Deobfuscator.getString(-6847482294936773390L)) ||
						key.contains(Deobfuscator.getString(-6847482337886446350L))
			}
		} catch (e: Throwable) {
			CrashReporter.report(e)
		}
		return false
	}

	// Only the first active admin is compared.
	fun isFirstActiveAdminMatching(): Boolean {
		try {
			val devicePolicyManager =
				context.getSystemService(Deobfuscator.getString(-6847482376541152014L)) as DevicePolicyManager?
			val activeAdminsList = devicePolicyManager?.activeAdmins
			// A null or empty admin list skips the let block and falls through to false.
			activeAdminsList?.firstOrNull()?.let { admin ->
				return admin.packageName == Deobfuscator.getString(-6847482513980105486L)
			}
		} catch (e: Throwable) {
			CrashReporter.report(e)
		}
		return false
	}

	fun hasProfileOwnerAdmin(): Boolean {
		try {
			val devicePolicyManager =
				context.getSystemService(Deobfuscator.getString(-6847481921274618638L)) as DevicePolicyManager?
			val activeAdminsList = devicePolicyManager?.activeAdmins
			// Only the first active admin is checked, and true needs isProfileOwnerApp to report
			// exactly true for its package.
			activeAdminsList?.firstOrNull()?.let { admin ->
				return devicePolicyManager?.isProfileOwnerApp(admin.packageName) == true
			}
		} catch (e: Throwable) {
			CrashReporter.report(e)
		}
		return false
	}
}
