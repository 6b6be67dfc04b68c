package db

/** The USERATTRIBUTES table: its columns in the order the entity mapper reads them. */
object UserAttributesTable {
    const val CREATE = "CREATE TABLE IF NOT EXISTS USERATTRIBUTES (_id INTEGER PRIMARY KEY AUTOINCREMENT, attribute_name TEXT, attribute_value TEXT)"

    fun columns() = arrayOf("_id", "attribute_name", "attribute_value")
}
