/*
 * Wraps a string with a case flag and tests it, after StringNormalizer, against an expected string
 * used unchanged.
 */
package matcher

import util.StringNormalizer

data class StringDataType(
    private val value: String,
    private val isCaseSensitive: Boolean
) {

    fun startsWith(expected: String): Boolean =
        normalizedValue().startsWith(expected)

    fun endsWith(expected: String): Boolean =
        normalizedValue().endsWith(expected)

    /**
     * Recomputed on every call; nothing is cached.
     */
    fun normalizedValue(): String =
        StringNormalizer.normalize(value, isCaseSensitive)

    fun equalsValue(expected: String): Boolean =
        normalizedValue() == expected

    fun contains(expected: String): Boolean =
        normalizedValue().contains(expected)
}
