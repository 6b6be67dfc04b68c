/*
 * Applies one DoubleMatcher comparison across a list of matchers under a MatchMode. Each method
 * walks the list once: ALL_OF stops with false at the first matcher that fails, ANY_OF stops with
 * true at the first that passes, and any other mode skips every element. After the loop, only
 * ALL_OF yields true.
 */
package matcher

import filter.MatchMode

class DoubleArrayMatcher(val matchers: List<DoubleMatcher>) {

    fun matchesEqualTo(expected: Double, arrayFilterType: MatchMode): Boolean {
        for (matcher in matchers) {
            when (arrayFilterType) {
                MatchMode.ALL_OF -> if (!matcher.isEqualTo(expected)) {
                    return false
                }

                MatchMode.ANY_OF -> if (matcher.isEqualTo(expected)) {
                    return true
                }

                else -> {}
            }
        }
        // Reached only when no early return fired: an empty list or all matches gives true for
        // ALL_OF, while ANY_OF with no match, and any other mode, gives false.
        return arrayFilterType == MatchMode.ALL_OF
    }

    /**
     * Example: matchers 1.0 and 5.0 against 2.0 give true under ANY_OF, since 5.0 passes, but
     * false under ALL_OF, since 1.0 fails first.
     */
    fun matchesGreaterThan(expected: Double, arrayFilterType: MatchMode): Boolean {
        for (matcher in matchers) {
            when (arrayFilterType) {
                MatchMode.ALL_OF -> if (!matcher.isGreaterThan(expected)) {
                    return false
                }

                MatchMode.ANY_OF -> if (matcher.isGreaterThan(expected)) {
                    return true
                }

                else -> {}
            }
        }
        return arrayFilterType == MatchMode.ALL_OF
    }

    fun matchesBetween(lowerRange: Double, upperRange: Double, arrayFilterType: MatchMode): Boolean {
        for (matcher in matchers) {
            when (arrayFilterType) {
                MatchMode.ALL_OF -> if (!matcher.isInRange(lowerRange, upperRange)) {
                    return false
                }

                MatchMode.ANY_OF -> if (matcher.isInRange(lowerRange, upperRange)) {
                    return true
                }

                else -> {}
            }
        }
        return arrayFilterType == MatchMode.ALL_OF
    }

    fun matchesLessThan(expected: Double, arrayFilterType: MatchMode): Boolean {
        for (matcher in matchers) {
            when (arrayFilterType) {
                MatchMode.ALL_OF -> if (!matcher.isLessThan(expected)) {
                    return false
                }

                MatchMode.ANY_OF -> if (matcher.isLessThan(expected)) {
                    return true
                }

                else -> {}
            }
        }
        return arrayFilterType == MatchMode.ALL_OF
    }
}
