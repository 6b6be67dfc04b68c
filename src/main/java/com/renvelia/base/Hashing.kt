/*
 * Turns a string or byte array into a hex digest with MessageDigest. The algorithm name, the
 * separator and the per-byte format all come from string lookups at run time. toHexString is
 * shared by both hash methods.
 */
package com.renvelia.base

import io.michaelrocks.paranoid.`Deobfuscator$base$Release`
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Hashing {
    @Throws(NoSuchAlgorithmException::class)
    fun hashString(input: String): String {
        // Encodes the text as UTF-8 first, so the same text always hashes to the same bytes.
        val bytes = MessageDigest.getInstance(`Deobfuscator$base$Release`.getString(-136769246683L))
            .digest(input.toByteArray(Charsets.UTF_8))
        return bytes.toHexString()
    }

    @Throws(NoSuchAlgorithmException::class)
    fun hashBytes(input: ByteArray): String {
        // Hashes the bytes as given, with no charset step.
        val bytes = MessageDigest.getInstance(`Deobfuscator$base$Release`.getString(-411647153627L))
            .digest(input)
        return bytes.toHexString()
    }

    /**
     * Formats each byte with the looked-up pattern and joins the pieces with the looked-up
     * separator.
     */
    fun ByteArray.toHexString(): String =
        joinToString(separator = `Deobfuscator$base$Release`.getString(-501841466843L)) {
            `Deobfuscator$base$Release`.getString(-3625260507L).format(it)
        }
}
