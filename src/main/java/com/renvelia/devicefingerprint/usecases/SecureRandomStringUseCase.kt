/*
 * Builds a random string of the requested length, picking each character uniformly from a fixed
 * alphabet with a new SecureRandom on each call.
 */
package com.renvelia.devicefingerprint.usecases

import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

import java.security.SecureRandom
import java.util.Random

internal class SecureRandomStringUseCase {
    fun randomString(length: Int): String {
        val rnd: Random = SecureRandom()

        val chars = `Deobfuscator$devicefingerprint$Release`.getString(-6847456980399530766L).toCharArray()

        // A length of zero gives an empty string, and a negative length makes StringBuilder throw.
        val sb = StringBuilder(length)
        for (j in 0 until length) sb.append(chars[rnd.nextInt(chars.size)])

        return sb.toString()
    }
}
