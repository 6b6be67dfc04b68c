package db

/** The ATTRIBUTE_CACHE table: its columns in the order the entity mapper reads them. */
object AttributeCacheTable {
    const val CREATE = "CREATE TABLE IF NOT EXISTS ATTRIBUTE_CACHE (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT, last_tracked_time INTEGER, datatype TEXT)"

    fun columns() = arrayOf("_id", "name", "value", "last_tracked_time", "datatype")
}
