package db

/** The SYNCED_CRASHES table: its columns in the order the entity mapper reads them. */
object SyncedCrashesTable {
    const val CREATE = "CREATE TABLE IF NOT EXISTS SYNCED_CRASHES (_id INTEGER PRIMARY KEY AUTOINCREMENT, trace TEXT, synced_time INTEGER)"

    fun columns() = arrayOf("_id", "trace", "synced_time")
}
