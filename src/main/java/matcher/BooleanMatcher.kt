/*
 * Reports whether the stored boolean equals the expected one.
 */
package matcher

class BooleanMatcher(private val value: Boolean) {
    fun matches(expected: Boolean): Boolean {
        return value == expected
    }
}
