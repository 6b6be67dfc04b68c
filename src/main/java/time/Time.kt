package time

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** A moment, in milliseconds since the epoch. */
data class DateTime(val epochMillis: Long) {
    companion object {
        /** Parses an ISO-8601 date-time with an offset, such as `2024-05-01T10:00:00Z`. */
        fun parse(text: String): DateTime = DateTime(OffsetDateTime.parse(text).toInstant().toEpochMilli())
    }
}

/** A resolved point that date filters compare, by [timestamp] (epoch milliseconds). */
data class TimePoint(val timestamp: Long, val zone: ZoneId)

object Clock {
    fun now(): DateTime = DateTime(System.currentTimeMillis())
}

object Zones {
    fun default(): ZoneId = ZoneId.systemDefault()
}

object Durations {
    /** Date filter offsets count days. */
    fun defaultUnit(): ChronoUnit = ChronoUnit.DAYS
}

/** Calendar arithmetic in a zone, so a day offset keeps the local time across daylight-saving changes. */
object DateTimeOffsets {
    fun plus(dateTime: DateTime, amount: Int, unit: ChronoUnit, zone: ZoneId): DateTime =
        DateTime(java.time.Instant.ofEpochMilli(dateTime.epochMillis).atZone(zone).plus(amount.toLong(), unit).toInstant().toEpochMilli())

    fun minus(dateTime: DateTime, amount: Int, unit: ChronoUnit, zone: ZoneId): DateTime = plus(dateTime, -amount, unit, zone)
}

object TimePoints {
    fun create(dateTime: DateTime, zone: ZoneId): TimePoint = TimePoint(dateTime.epochMillis, zone)
}
