package db

/** The DATAPOINTS table: its columns in the order the entity mapper reads them. */
object DataPointsTable {
    const val CREATE = "CREATE TABLE IF NOT EXISTS DATAPOINTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, gtime INTEGER, details TEXT)"

    fun columns() = arrayOf("_id", "gtime", "details")
}
