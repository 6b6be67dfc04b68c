/*
 * Creates a MediaDrm for a fixed scheme UUID, reads one byte-array property, releases the object,
 * and returns the hex text of that property's message digest. Exceptions are not caught here and
 * reach the caller.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.media.MediaDrm
import android.os.Build
import com.renvelia.base.Hashing
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release` as Deobfuscator
import java.security.MessageDigest
import java.util.UUID

object DrmIdProvider {
	/**
	 * @return the encoded digest of a property byte array read from [MediaDrm]
	 */
	fun getDrmIdHash(drmIdProvider: DrmIdProvider): String {
		val uuid = UUID(-1301668207276963122L, -6645017420763422227L)
		val mediaDrm = MediaDrm(uuid)
		val wvId = mediaDrm.getPropertyByteArray(Deobfuscator.getString(-6847481195425145614L))
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			@Suppress("DEPRECATION")
			mediaDrm.release()
		} else {
			@Suppress("DEPRECATION")
			mediaDrm.release()
		}
		val digest = MessageDigest.getInstance(Deobfuscator.getString(-6847481478892987150L))
		digest.update(wvId)
		val wvTruncated = digest.digest()
		return with(Hashing) { wvTruncated.toHexString() }
	}
}
