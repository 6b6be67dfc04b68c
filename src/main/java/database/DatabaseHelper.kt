/*
 * Opens an instance's SQLite database at schema version 1 and creates the core's nine tables when
 * the file is first made.
 */
package database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import db.AttributeCacheTable
import db.BatchDataTable
import db.CrashDataTable
import db.DataPointsTable
import db.InboxTable
import db.KeyValueStoreTable
import db.SyncedCrashesTable
import db.TriggerTables
import db.UserAttributesTable

/** Opens an instance's database and creates the core's tables in it. */
class DatabaseHelper(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {
    /**
     * Runs when the database is created; each statement uses IF NOT EXISTS, so a table already
     * there is left as it is.
     */
    override fun onCreate(db: SQLiteDatabase) {
        listOf(
            AttributeCacheTable.CREATE, BatchDataTable.CREATE, CrashDataTable.CREATE, DataPointsTable.CREATE,
            KeyValueStoreTable.CREATE, SyncedCrashesTable.CREATE, UserAttributesTable.CREATE, TriggerTables.CREATE,
            InboxTable.CREATE
        ).forEach { db.execSQL(it) }
    }

    /**
     * No upgrade step runs, so existing tables keep their columns.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
