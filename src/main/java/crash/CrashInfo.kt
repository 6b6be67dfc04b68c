package crash

/** A stored crash: its row id, stack trace, time and crash id. */
data class CrashInfo(val id: Int, val trace: String, val crashTime: Long, val crashId: String)
