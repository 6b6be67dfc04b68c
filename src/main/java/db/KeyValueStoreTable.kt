package db

/** The KEY_VALUE_STORE table: its columns in the order the entity mapper reads them. */
object KeyValueStoreTable {
    const val CREATE = "CREATE TABLE IF NOT EXISTS KEY_VALUE_STORE (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT, timestamp INTEGER)"

    fun columns() = arrayOf("_id", "key", "value", "timestamp")
}
