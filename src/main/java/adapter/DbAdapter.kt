/*
 * Wraps the helper's writable database in calls named by table. A WhereClause carries the
 * selection and its arguments, and QueryParams adds the columns, order and row limit. The database
 * is fetched from the helper again on every call, so this class keeps no cursor or transaction
 * state of its own.
 */
package adapter

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import database.QueryParams
import database.WhereClause

/** Reads and writes an instance's database tables. */
class DbAdapter(private val helper: SQLiteOpenHelper) {
    /**
     * This is a getter, not a stored value, so each call asks the helper for its writable
     * database.
     */
    private val db get() = helper.writableDatabase

    /**
     * A limit of -1 means no limit and becomes a null LIMIT, while 20 becomes "20". A null where
     * clause selects every row. Grouping and having are never used.
     */
    fun query(tableName: String, queryParams: QueryParams): Cursor? = db.query(
        tableName, queryParams.columnNames, queryParams.whereClause?.selection,
        queryParams.whereClause?.selectionArgs, null, null, queryParams.orderBy,
        queryParams.limit.takeIf { it != -1 }?.toString()
    )

    /** Returns the new row id, or -1 on failure. */
    fun insert(tableName: String, contentValues: ContentValues): Long = db.insert(tableName, null, contentValues)

    /**
     * A null where clause updates every row. The result is the number of rows changed.
     */
    fun update(tableName: String, contentValues: ContentValues, whereClause: WhereClause?): Int =
        db.update(tableName, contentValues, whereClause?.selection, whereClause?.selectionArgs)

    /**
     * A null where clause deletes every row and returns how many were removed.
     */
    fun delete(tableName: String, whereClause: WhereClause?): Int =
        db.delete(tableName, whereClause?.selection, whereClause?.selectionArgs)

    fun deleteAll(tableName: String): Int = delete(tableName, null)
}
