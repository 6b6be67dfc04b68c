package db

/** The CRASH_DATA table: its columns in the order the entity mapper reads them. */
object CrashDataTable {
    const val CREATE = "CREATE TABLE IF NOT EXISTS CRASH_DATA (_id INTEGER PRIMARY KEY AUTOINCREMENT, trace TEXT, crash_time INTEGER, crash_id TEXT)"

    fun columns() = arrayOf("_id", "trace", "crash_time", "crash_id")
}
