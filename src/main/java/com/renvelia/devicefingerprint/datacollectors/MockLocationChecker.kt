/*
 * Reports whether a Location is mocked, reading isMock from Android S onward and the deprecated
 * isFromMockProvider before; any error yields false.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.location.Location
import android.os.Build
import com.renvelia.devicefingerprint.tools.CrashReporter

/**
 * @return whether is from mock provider or not
 */
fun Location.isMockLocation(): Boolean {
	try {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			isMock
		} else {
			@Suppress("DEPRECATION")
			isFromMockProvider
		}
	} catch (e: Throwable) {
		CrashReporter.report(e)
	}
	return false
}
