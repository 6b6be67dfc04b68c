package util

object StringNormalizer {
    /** Case-insensitive values are compared in lower case. */
    fun normalize(value: String, isCaseSensitive: Boolean): String =
        if (isCaseSensitive) value else value.lowercase()
}
