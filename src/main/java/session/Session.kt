package session

/** Where a session came from (the utm parameters of the opening intent). */
data class Source(val source: String?, val medium: String?, val campaignName: String?)

/** A session: its id, its ISO-8601 start time and its source, if any. */
data class UserSession(val sessionId: String, val startTime: String, val source: Source?)

fun isEmptySource(source: Source?): Boolean =
    source == null || listOf(source.source, source.medium, source.campaignName).all { it.isNullOrBlank() }
