package com.renvelia.devicefingerprint.datacollectors

import com.renvelia.devicefingerprint.tools.CrashReporter
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release` as Deobfuscator

class SystemPropertyReader {
	/** @return the device property value. */
	fun getSystemProperty(): String {
		// This default is kept if the lookup throws. A null property is replaced by a second fallback
		// constant.
		var systemPropertyVal = Deobfuscator.getString(-6847481663576580878L)
		try {
			systemPropertyVal = System.getProperty(Deobfuscator.getString(-6847481667871548174L))
				?: Deobfuscator.getString(-6847481715116188430L)
		} catch (e: Throwable) {
			CrashReporter.report(e)
		}
		return systemPropertyVal
	}
}
