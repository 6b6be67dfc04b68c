package db

/** The BATCH_DATA table: its columns in the order the entity mapper reads them. */
object BatchDataTable {
    const val CREATE = "CREATE TABLE IF NOT EXISTS BATCH_DATA (_id INTEGER PRIMARY KEY AUTOINCREMENT, batch_data TEXT, retry_count INTEGER DEFAULT 0, retry_reason TEXT)"

    fun columns() = arrayOf("_id", "batch_data", "retry_count", "retry_reason")
}
