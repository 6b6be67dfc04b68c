/*
 * Applies one StringDataType test across a list of values under a MatchMode. Each method walks the
 * list once: ALL_OF returns false at the first value that fails, ANY_OF returns true at the first
 * that passes, other modes skip every value, and after the loop only ALL_OF yields true. Only each
 * stored value goes through normalization; expectedValues is compared as given.
 */
package matcher

import filter.MatchMode

class StringArrayMatcher(val values: List<StringDataType>) {

    /**
     * An empty expectedValues passes every value, since a string always starts with the empty
     * prefix, so both ALL_OF and ANY_OF return true for a non-empty list.
     */
    fun matchesStartingWith(expectedValues: String, arrayFilterType: MatchMode): Boolean {
        for (value in values) {
            when (arrayFilterType) {
                MatchMode.ALL_OF ->
                    if (!value.startsWith(expectedValues)) {
                        return false
                    }

                MatchMode.ANY_OF ->
                    if (value.startsWith(expectedValues)) {
                        return true
                    }

                else -> {}
            }
        }

        // An empty values list returns true under ALL_OF and false under ANY_OF.
        return arrayFilterType == MatchMode.ALL_OF
    }

    fun matchesEndingWith(expectedValues: String, arrayFilterType: MatchMode): Boolean {
        for (value in values) {
            when (arrayFilterType) {
                MatchMode.ALL_OF ->
                    if (!value.endsWith(expectedValues)) {
                        return false
                    }

                MatchMode.ANY_OF ->
                    if (value.endsWith(expectedValues)) {
                        return true
                    }

                else -> {}
            }
        }

        return arrayFilterType == MatchMode.ALL_OF
    }

    /**
     * Uses equalsValue, an exact match against the normalized string, not the data-class equality.
     */
    fun matchesEqualTo(expectedValues: String, arrayFilterType: MatchMode): Boolean {
        for (value in values) {
            when (arrayFilterType) {
                MatchMode.ALL_OF ->
                    if (!value.equalsValue(expectedValues)) {
                        return false
                    }

                MatchMode.ANY_OF ->
                    if (value.equalsValue(expectedValues)) {
                        return true
                    }

                else -> {}
            }
        }

        return arrayFilterType == MatchMode.ALL_OF
    }

    fun matchesContaining(expectedValues: String, arrayFilterType: MatchMode): Boolean {
        for (value in values) {
            when (arrayFilterType) {
                MatchMode.ALL_OF ->
                    if (!value.contains(expectedValues)) {
                        return false
                    }

                MatchMode.ANY_OF ->
                    if (value.contains(expectedValues)) {
                        return true
                    }

                else -> {}
            }
        }

        return arrayFilterType == MatchMode.ALL_OF
    }
}
