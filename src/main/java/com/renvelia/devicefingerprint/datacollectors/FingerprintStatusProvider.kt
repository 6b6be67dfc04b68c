package com.renvelia.devicefingerprint.datacollectors

import com.renvelia.devicefingerprint.tools.CrashReporter
import w0.a_2

class FingerprintStatusProvider(private val fingerprintManager: a_2) :
	CountSource {
	/**
	 * Returns the current status of fingerprint.
	 *
	 * @return one of:
	 * 1 : returned when the device does not have a fingerprint sensor
	 * 2 : returned when the device has a fingerprint sensor but no fingerprints being set up
	 * 3 : returned when the device has a fingerprint sensor and fingerprints are set up
	 * 4 : return if an error occurs
	 */
	override fun getCount(): Int {
		// d() is consulted before c(), and c() is only reached when d() returns true. Any
		// exception from either call maps to 4.
		try {
			if (fingerprintManager.d().not()) return 1
			return if (fingerprintManager.c().not()) 2 else 3
		} catch (e: Throwable) {
			CrashReporter.report(e)
			return 4
		}
	}

}
