package app.storage

import adapter.DbAdapter
import android.content.Context
import android.database.Cursor
import database.QueryParams
import db.AttributeCacheTable
import db.BatchDataTable
import db.CrashDataTable
import db.DataPointsTable
import db.KeyValueStoreTable
import db.SyncedCrashesTable
import db.UserAttributesTable
import app.model.SdkInstance

/**
 * Helper class for migrating data from the unencrypted database to the encrypted database.
 */
internal class DatabaseMigrationHelper(
    context: Context,
    unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: DbAdapter,
    private val encryptedDbAdapter: DbAdapter,
) {
    private val tag = "Core_DatabaseMigrationHelper"

    /**
     * Rows are read through the mapper built on the unencrypted instance. They are written through
     * the one built on the encrypted instance. Swapping the two would read or write with the other
     * instance's settings.
     */
    private val unencryptedMigrator = EntityMapper(context, unencryptedSdkInstance)

    private val encryptedMigrator = EntityMapper(context, encryptedSdkInstance)

    private val triggerMigrator = storage.DatabaseMigrator(
        context, unencryptedSdkInstance, encryptedSdkInstance, unencryptedDbAdapter, encryptedDbAdapter
    )

    /**
     * Migrates all cached attributes from the unencrypted database to the encrypted database.
     */
    private fun migrateAttributeCache() {
        // Declared outside try so that finally can close it even when the query or a row mapping
        // throws.
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$tag migrateAttributeCacheTable() : will migrate data" }
            val attributeCacheQueryParams =
                QueryParams(
                    columnNames = AttributeCacheTable.columns(),
                    whereClause = null,
                )
            // A null where clause selects every row in the table.
            cursor = unencryptedDbAdapter.query(tableName = "ATTRIBUTE_CACHE", queryParams = attributeCacheQueryParams)
            // An empty table or a null cursor skips the loop, and nothing is inserted.
            if (cursor?.moveToFirst() == true) {
                do {
                    // Rows are inserted one at a time with no enclosing transaction. If a row
                    // fails, the rows already copied stay in the encrypted database and the rest
                    // of this table is skipped.
                    val attributeCache = unencryptedMigrator.attributeFromCursor(cursor)
                    val contentValues = encryptedMigrator.attributeToValues(attributeCache)
                    encryptedDbAdapter.insert(tableName = "ATTRIBUTE_CACHE", contentValues = contentValues)
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.logger.log { "$tag migrateAttributeCacheTable() : migration completed" }
        } catch (t: Throwable) {
            // Swallowing the error lets migrate() continue with the next table.
            encryptedSdkInstance.logger.log(1, t) { "$tag migrateAttributeCacheTable() : " }
        } finally {
            // Closing happens on success and on failure alike.
            encryptedSdkInstance.logger.log { "$tag migrateAttributeCacheTable() : Closing cursor" }
            cursor?.close()
        }
    }

    /**
     * Migrates all data points from the unencrypted database to the encrypted database.
     *
     * This function queries the `DATAPOINTS` table in the unencrypted database and copies all data points to the encrypted database.
     * The migration is performed using a cursor and mapped entities.
     */
    private fun migrateDataPoints() {
        // Same pattern as the attribute cache: read the whole table, map each row from one
        // instance to the other, insert row by row.
        var cursorUnencryptedDb: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$tag migrateDataPointsTable() : will migrate data" }
            val dataPointQueryParams =
                QueryParams(
                    columnNames = DataPointsTable.columns(),
                    whereClause = null,
                )
            cursorUnencryptedDb = unencryptedDbAdapter.query(
                tableName = "DATAPOINTS",
                queryParams = dataPointQueryParams,
            )
            // An empty DATAPOINTS table leaves the encrypted table untouched.
            if (cursorUnencryptedDb?.moveToFirst() == true) {
                do {
                    val dataPoint = unencryptedMigrator.dataPointFromCursor(cursorUnencryptedDb)
                    val contentValues = encryptedMigrator.dataPointToValues(dataPoint)
                    encryptedDbAdapter.insert(tableName = "DATAPOINTS", contentValues = contentValues)
                } while (cursorUnencryptedDb.moveToNext())
            }
            encryptedSdkInstance.logger.log { "$tag migrateDataPointsTable() : migration completed" }
        } catch (t: Throwable) {
            // A failure here affects only the data points. Tables migrated before or after are
            // unaffected.
            encryptedSdkInstance.logger.log(1, t) { "$tag migrateDataPointsTable() : " }
        } finally {
            cursorUnencryptedDb?.close()
        }
    }

    /**
     * Migrates all batch data from the unencrypted database to the encrypted database.
     *
     * This function queries the `BATCH_DATA` table in the unencrypted database and copies all batch data to the encrypted database.
     * The migration is performed using a cursor and mapped entities.
     */
    private fun migrateBatchData() {
        var cursorUnencryptedDb: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$tag migrateBatchDataTable() : will migrate data" }
            val batchDataQueryParams =
                QueryParams(
                    columnNames = BatchDataTable.columns(),
                    whereClause = null,
                )
            cursorUnencryptedDb = unencryptedDbAdapter.query(
                tableName = "BATCH_DATA",
                queryParams = batchDataQueryParams,
            )
            // Rows are copied in cursor order. Nothing is deleted from the unencrypted table.
            if (cursorUnencryptedDb?.moveToFirst() == true) {
                do {
                    val batchData = unencryptedMigrator.batchFromCursor(cursorUnencryptedDb)
                    val contentValues = encryptedMigrator.batchToValues(batchData)
                    encryptedDbAdapter.insert(tableName = "BATCH_DATA", contentValues = contentValues)
                } while (cursorUnencryptedDb.moveToNext())
            }
            encryptedSdkInstance.logger.log { "$tag migrateBatchDataTable() : migration completed" }
        } catch (t: Throwable) {
            encryptedSdkInstance.logger.log(1, t) { "$tag migrateBatchDataTable() : " }
        } finally {
            cursorUnencryptedDb?.close()
        }
    }

    /**
     * Migrates all device attributes from the unencrypted database to the encrypted database.
     *
     * This function queries the `USERATTRIBUTES` table in the unencrypted database and copies all device attributes to the encrypted database.
     * The migration is performed using a cursor and mapped entities.
     */
    private fun migrateDeviceAttributes() {
        var cursorUnencryptedDb: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$tag migrateDeviceAttributesTable() : will migrate data" }
            val deviceAttributesQueryParams =
                QueryParams(
                    columnNames = UserAttributesTable.columns(),
                    whereClause = null,
                )
            cursorUnencryptedDb = unencryptedDbAdapter.query(
                tableName = "USERATTRIBUTES",
                queryParams = deviceAttributesQueryParams,
            )
            // The table queried is USERATTRIBUTES, read and written through the device-attribute
            // mapping.
            if (cursorUnencryptedDb?.moveToFirst() == true) {
                do {
                    val entity = unencryptedMigrator.deviceAttributeFromCursor(cursorUnencryptedDb)
                    val values = encryptedMigrator.deviceAttributeToValues(entity)
                    encryptedDbAdapter.insert(tableName = "USERATTRIBUTES", contentValues = values)
                } while (cursorUnencryptedDb.moveToNext())
            }
            encryptedSdkInstance.logger.log { "$tag migrateDeviceAttributesTable() : migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.log(1, e) { "$tag migrateDeviceAttributesTable() : " }
        } finally {
            cursorUnencryptedDb?.close()
        }
    }

    /**
     * Migrates all key-value store entries from the unencrypted database to the encrypted database.
     *
     * This function queries the `KEY_VALUE_STORE` table in the unencrypted database and copies all key-value pairs to the encrypted database.
     * The migration is performed using a cursor and mapped entities.
     */
    private fun migrateKeyStore() {
        var cursorUnencryptedDb: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$tag migrateKeyStoreTable() : will migrate data" }
            val keyStoreQueryParams =
                QueryParams(
                    columnNames = KeyValueStoreTable.columns(),
                    whereClause = null,
                )
            cursorUnencryptedDb = unencryptedDbAdapter.query(
                tableName = "KEY_VALUE_STORE",
                queryParams = keyStoreQueryParams,
            )
            // Entries are copied as whole rows, so timestamps and values come from the mapped
            // entity. They are not regenerated as in KeyValueStore.put().
            if (cursorUnencryptedDb?.moveToFirst() == true) {
                do {
                    val keyValue = unencryptedMigrator.keyValueFromCursor(cursorUnencryptedDb)
                    val values = encryptedMigrator.keyValueToValues(keyValue)
                    encryptedDbAdapter.insert(tableName = "KEY_VALUE_STORE", contentValues = values)
                } while (cursorUnencryptedDb.moveToNext())
            }
            encryptedSdkInstance.logger.log { "$tag migrateKeyStoreTable() : migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.log(1, e) { "$tag migrateKeyStoreTable() : " }
        } finally {
            cursorUnencryptedDb?.close()
        }
    }

    /**
     * Migrates all crash data from the unencrypted database to the encrypted database.
     *
     * This function queries the `CRASH_DATA` table in the unencrypted database and copies all crash data entries to the encrypted database.
     * The migration is performed using a cursor and mapped entities. Any errors during the process are logged.
     */
    fun migrateCrashData() {
        // This method is public, unlike the other per-table migrations, so it can run on its own
        // outside migrate().
        var cursorUnencryptedDb: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$tag migrateCrashDataTable(): migration started" }
            val crashDataQueryParams =
                QueryParams(
                    columnNames = CrashDataTable.columns(),
                    whereClause = null,
                )
            cursorUnencryptedDb = unencryptedDbAdapter.query(
                tableName = "CRASH_DATA",
                queryParams = crashDataQueryParams,
            )
            if (cursorUnencryptedDb?.moveToFirst() == true) {
                do {
                    val crashData = unencryptedMigrator.crashDataFromCursor(cursorUnencryptedDb)
                    val values = encryptedMigrator.crashDataToValues(crashData)
                    encryptedDbAdapter.insert(tableName = "CRASH_DATA", contentValues = values)
                } while (cursorUnencryptedDb.moveToNext())
            }
            encryptedSdkInstance.logger.log { "$tag migrateCrashDataTable(): migration completed" }
        } catch (t: Throwable) {
            encryptedSdkInstance.logger.log(1, t) { "$tag migrateCrashDataTable() : " }
        } finally {
            cursorUnencryptedDb?.close()
        }
    }

    /**
     * Migrates all synced crash data from the unencrypted database to the encrypted database.
     *
     * This function queries the `SYNCED_CRASHES` table in the unencrypted database and copies all synced crash entries to the
     * encrypted database. The migration is performed using a cursor and mapped entities. Any errors
     * during the process are logged.
     */
    fun migrateSyncedCrash() {
        // Also public and callable alone. Calling it after migrate() inserts every synced-crash
        // row a second time, subject to the table's own constraints.
        var cursorUnencryptedDatabase: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$tag migrateSyncedCrashTable(): migration started" }
            val syncedCrashQueryParams =
                QueryParams(
                    columnNames = SyncedCrashesTable.columns(),
                    whereClause = null,
                )
            cursorUnencryptedDatabase = unencryptedDbAdapter.query(
                tableName = "SYNCED_CRASHES",
                queryParams = syncedCrashQueryParams,
            )
            if (cursorUnencryptedDatabase?.moveToFirst() == true) {
                do {
                    val syncedCrash = unencryptedMigrator.syncedCrashFromCursor(cursorUnencryptedDatabase)
                    val values = encryptedMigrator.syncedCrashToValues(syncedCrash)
                    encryptedDbAdapter.insert(tableName = "SYNCED_CRASHES", contentValues = values)
                } while (cursorUnencryptedDatabase.moveToNext())
            }
            encryptedSdkInstance.logger.log { "$tag migrateSyncedCrashTable(): migration completed" }
        } catch (t: Throwable) {
            encryptedSdkInstance.logger.log(1, t) { "$tag migrateSyncedCrashTable() : " }
        } finally {
            cursorUnencryptedDatabase?.close()
        }
    }

    /**
     * Performs the entire database migration process.
     *
     * This function migrates various data structures from the unencrypted database to the encrypted database, including attribute cache,
     * key-value store, data points, batch data, device attributes, crash data, and synced crash data. Each migration operation is performed
     * using its specific migration function.
     */
    fun migrate() {
        // Each step catches its own errors, so one failing table never stops the later ones.
        // migrate() reports no overall success or failure. Running it again re-inserts every row.
        migrateAttributeCache()
        migrateKeyStore()
        migrateDataPoints()
        migrateBatchData()
        migrateDeviceAttributes()
        migrateCrashData()
        migrateSyncedCrash()
        triggerMigrator.migrateTriggeredCampaignPaths()
    }
}
