package com.renvelia.devicefingerprint.datacollectors

import com.renvelia.devicefingerprint.tools.CrashReporter
import androidx.core.hardware.fingerprint.FingerprintManagerCompat

class FingerprintStatusProvider(private val fingerprintManager: FingerprintManagerCompat) :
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
		// isHardwareDetected() is consulted before hasEnrolledFingerprints(), which is only reached
		// when the first returns true. Any exception from either call maps to 4.
		try {
			if (fingerprintManager.isHardwareDetected.not()) return 1
			return if (fingerprintManager.hasEnrolledFingerprints().not()) 2 else 3
		} catch (e: Throwable) {
			CrashReporter.report(e)
			return 4
		}
	}

}
