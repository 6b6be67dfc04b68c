/*
 * Exercises the filter matchers: scalar boolean, range and case checks, array matchers under the
 * ANY_OF and ALL_OF modes, and date ranges resolved from a fixed instant. Each test only builds
 * matchers, calls them and asserts the results; no state is shared between tests.
 */
package matcher

import filter.MatchMode.ALL_OF
import filter.MatchMode.ANY_OF
import filter.TimeReference
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import time.DateTime
import time.TimePoints
import time.Zones

class MatcherTest {

  @Test
  fun scalarMatchers() {
    assertTrue(BooleanMatcher(true).matches(true))
    // Lower bound inclusive, upper exclusive.
    assertTrue(DoubleMatcher(1.0).isInRange(1.0, 2.0))
    assertFalse(DoubleMatcher(2.0).isInRange(1.0, 2.0))
    // With the flag false the comparison ignores case; with true, "Hello" and "hello" differ.
    assertTrue(StringDataType("Hello", false).equalsValue("hello"))
    assertFalse(StringDataType("Hello", true).equalsValue("hello"))
  }

  @Test
  fun arrayModes() {
    val doubles = DoubleArrayMatcher(listOf(DoubleMatcher(1.0), DoubleMatcher(5.0)))
    assertTrue(doubles.matchesGreaterThan(4.0, ANY_OF))
    // ALL_OF fails because 1.0 is not greater than 4.0, while ANY_OF passes on 5.0.
    assertFalse(doubles.matchesGreaterThan(4.0, ALL_OF))
    // An empty array matches under ALL_OF, since no element fails.
    assertTrue(DoubleArrayMatcher(emptyList()).matchesEqualTo(1.0, ALL_OF))
    val strings = StringArrayMatcher(listOf(StringDataType("Apple", false), StringDataType("apricot", true)))
    // The case-insensitive "Apple" also starts with "ap", so ALL_OF passes.
    assertTrue(strings.matchesStartingWith("ap", ALL_OF))
    // "apricot" does not end with "le", so ALL_OF fails.
    assertFalse(strings.matchesEndingWith("le", ALL_OF))
    assertFalse(strings.matchesContaining("x", ANY_OF))
  }

  @Test
  fun dateRanges() {
    val now = DateTime.parse("2024-03-10T12:00:00Z")
    val day = 86_400_000L
    val past = DateRangeMatcher("2", TimeReference.PAST, now).resolveRange().timestamp
    val future = DateRangeMatcher("2", TimeReference.FUTURE, now).resolveRange().timestamp
    // The past range for "2" starts two days before now, give or take one hour.
    assertTrue(past in now.epochMillis - 2 * day - 3_600_000..now.epochMillis - 2 * day + 3_600_000)
    // The future end lies about four days after the past one, so it is about two days after now.
    assertTrue(future - past in 4 * day - 3_600_000..4 * day + 3_600_000)
    val absolute = DateRangeMatcher("2024-03-10T12:00:00Z", TimeReference.ABSOLUTE)
    val point = { text: String -> TimePoints.create(DateTime.parse(text), Zones.default()) }
    // This call passes with the first argument equal to the instant and the second an hour
    // earlier; the next call, with the first argument earlier and the second equal to the instant,
    // fails.
    assertTrue(absolute.isBetween(point("2024-03-10T12:00:00Z"), point("2024-03-10T11:00:00Z")))
    assertFalse(absolute.isBetween(point("2024-03-09T00:00:00Z"), point("2024-03-10T12:00:00Z")))
  }
}
