/*
 * Compares one double against a value or a half-open range.
 */
package matcher

class DoubleMatcher(val value: Double) {

    fun isEqualTo(expected: Double): Boolean {
        return value == expected
    }

    fun isGreaterThan(expected: Double): Boolean {
        return value > expected
    }

    // The lower bound is inclusive, the upper bound exclusive.
    fun isInRange(lowerRange: Double, upperRange: Double): Boolean {
        // Example: 2.0 is in [2.0, 5.0) through the equality check, 5.0 is not; a NaN value never
        // matches.
        return isGreaterThan(lowerRange) && isLessThan(upperRange) ||
                isEqualTo(lowerRange)
    }

    fun isLessThan(expected: Double): Boolean {
        return value < expected
    }
}
