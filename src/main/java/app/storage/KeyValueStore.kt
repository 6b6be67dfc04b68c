package app.storage

import adapter.DbAdapter
import android.content.Context
import android.database.Cursor
import database.QueryParams
import database.WhereClause
import db.KeyValueStoreTable
import entity.KeyValueEntity
import app.model.SdkInstance
import utils.TimeUtils

/**
 * Repository handling the key-value store for persisting and retrieving application data.
 *
 * @property sdkInstance SDK configuration instance.
 */
internal class KeyValueStore(
    context: Context,
    private val dbAdapter: DbAdapter,
    private val sdkInstance: SdkInstance
) {

    private val tag = "Core_KeyValueStore"

    private val dbMapper = EntityMapper(context, sdkInstance)

    /**
     * Puts a key-value pair into the store.
     *
     * @param key The key to be added/updated in the key-value store.
     * @param value The value to be stored against the key.
     */
    fun put(key: String, value: Any) {
        try {
            // An existing row is updated in place and keeps its id. Otherwise a new row is
            // inserted.
            val keyValueEntity = get(key)
            if (keyValueEntity != null) {
                // Values are stored as toString() output; for example, put("count", 5) stores "5".
                // The timestamp is refreshed on every put.
                val data = KeyValueEntity(keyValueEntity.id, key, value.toString(), TimeUtils.currentTimeMillis())
                update(data)
            } else {
                insert(key, value)
            }
        } catch (throwable: Throwable) {
            // Errors from both paths are logged only, so a failed put is invisible to the caller.
            sdkInstance.logger.log(1, throwable) { "$tag put() : " }
        }
    }

    /**
     * Retrieves the stored value for the given key.
     *
     * @param key The key whose associated value is to be retrieved.
     * @return The KeyValueEntity? containing the value, or null if not found or an error occurred.
     */
    fun get(key: String): KeyValueEntity? {
        var cursor: Cursor? = null
        try {
            val queryParams = QueryParams(
                columnNames = KeyValueStoreTable.columns(),
                whereClause = WhereClause("key = ? ", arrayOf(key)),
            )
            cursor = dbAdapter.query("KEY_VALUE_STORE", queryParams)
            // Only the first matching row is used if several rows share the key.
            if (cursor?.moveToFirst() == true) {
                val keyValueEntity = dbMapper.keyValueFromCursor(cursor)
                return keyValueEntity
            }
            return null
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag get() : " }
            // Returning null on error makes a failed read look the same as a missing key. put()
            // would then insert instead of update.
            return null
        } finally {
            cursor?.close()
        }
    }

    /**
     * Deletes the value associated with the given key from the store.
     *
     * @param key The key whose associated value is to be deleted.
     */
    fun delete(key: String) {
        // There is no try block here, so database exceptions propagate, unlike put() and get().
        dbAdapter.delete(
            tableName = "KEY_VALUE_STORE",
            whereClause = WhereClause("key = ?", arrayOf(key)),
        )
    }

    /**
     * Inserts a new key-value pair into the store.
     *
     * @param key The key associated with the value to be inserted.
     * @param value The value to be inserted.
     */
    private fun insert(key: String, value: Any) {
        try {
            // -1L is the id given to an entity that has no row yet.
            val data = KeyValueEntity(-1L, key, value.toString(), TimeUtils.currentTimeMillis())
            val contentValues = dbMapper.keyValueToValues(data)
            dbAdapter.insert("KEY_VALUE_STORE", contentValues)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag insert() : " }
        }
    }

    /**
     * Updates the value in the store for the given key.
     *
     * @param data The KeyValueEntity containing the updated value.
     */
    private fun update(data: KeyValueEntity) {
        try {
            val contentValues = dbMapper.keyValueToValues(data)
            dbAdapter.update(
                tableName = "KEY_VALUE_STORE",
                contentValues = contentValues,
                whereClause = WhereClause("key = ? ", arrayOf(data.key)),
            )
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag update() : " }
        }
    }
}
