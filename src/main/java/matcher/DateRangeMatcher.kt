/*
 * Turns a string plus a TimeReference into a TimePoint and compares its timestamp against given
 * bounds. resolveRange does the conversion, and every comparison method calls it again, so
 * isBetween may resolve the value up to three times; the answers agree because currentTime is
 * fixed when the matcher is built.
 */
package matcher

import filter.TimeReference
import time.Clock
import time.DateTime
import time.DateTimeOffsets
import time.Durations
import time.TimePoint
import time.TimePoints
import time.Zones

class DateRangeMatcher(
    private val value: String,
    private val type: TimeReference,
    private val currentTime: DateTime = Clock.now()
) {

    // PAST and FUTURE read the value as an offset from currentTime; ABSOLUTE parses it as a date-time.
    fun resolveRange(): TimePoint {
        return when (type) {
            TimeReference.PAST -> {
                // Throws NumberFormatException when value is not an integer; a value of "3" gives
                // currentTime minus 3 of the default duration unit.
                val duration = value.toInt()
                val durationUnit = Durations.defaultUnit()
                val endDateTime = DateTimeOffsets
                    .minus(currentTime, duration, durationUnit, Zones.default())
                TimePoints.create(endDateTime, Zones.default())
            }

            TimeReference.FUTURE -> {
                val duration = value.toInt()
                val durationUnit = Durations.defaultUnit()
                val endDateTime = DateTimeOffsets
                    .plus(currentTime, duration, durationUnit, Zones.default())
                TimePoints.create(endDateTime, Zones.default())
            }

            TimeReference.ABSOLUTE -> {
                val endDateTime = DateTime.parse(value)
                TimePoints.create(endDateTime, Zones.default())
            }
        }
    }

    // The lower bound is inclusive, the upper bound exclusive.
    fun isBetween(lowerRange: TimePoint, upperRange: TimePoint): Boolean {
        // && binds tighter than ||, so a value equal to lowerRange returns true without checking
        // upperRange.
        return isEqualTo(lowerRange) || isAfter(lowerRange) && isBefore(upperRange)
    }

    fun isEqualTo(expected: TimePoint): Boolean {
        return resolveRange().timestamp == expected.timestamp
    }

    fun isAfter(lowerRange: TimePoint): Boolean {
        return resolveRange().timestamp > lowerRange.timestamp
    }

    fun isBefore(upperRange: TimePoint): Boolean {
        return resolveRange().timestamp < upperRange.timestamp
    }
}
