package com.renvelia.devicefingerprint.datacollectors

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.provider.Settings
import com.renvelia.devicefingerprint.tools.CrashReporter

/**
 * Reads ANDROID_ID through the given resolver. A failure is reported and gives an empty string
 * instead of an exception.
 */
class AndroidIdProvider(private val contentResolver: ContentResolver) {

	/** @return the ANDROID_ID of the device or empty string if it could not be retrieved */
	@SuppressLint("HardwareIds")
	fun getAndroidId(): String {
		return try {
			Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
		} catch (e: Throwable) {
			CrashReporter.report(e)
			""
		}
	}
}
