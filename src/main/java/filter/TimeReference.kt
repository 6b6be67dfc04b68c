package filter

/** How a date filter's value is read: an offset back from now, forward from now, or a date-time. */
enum class TimeReference { PAST, FUTURE, ABSOLUTE }
