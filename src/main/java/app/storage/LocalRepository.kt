package app.storage

import android.content.Context
import android.database.Cursor
import app.model.SdkInstance
import database.DataAccessor
import database.QueryParams
import database.WhereClause
import db.AttributeCacheTable
import entity.AttributeCacheEntity
import entity.DataPointEntity

/**
 * The instance's local store: crash data and app metadata through their repositories, data points
 * and the attribute cache in its database, and single values in its key-value store.
 */
internal class LocalRepository(
    context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) : CrashDataStore by CrashLocalRepositoryImpl(context, dataAccessor, sdkInstance),
    AppMetaStore by FeatureUsageRepository(context, dataAccessor, sdkInstance) {

    private val mapper = EntityMapper(context, sdkInstance)
    val keyValueStore = KeyValueStore(context, dataAccessor.dbAdapter, sdkInstance)

    fun insertDataPoint(dataPoint: DataPointEntity): Long =
        dataAccessor.dbAdapter.insert("DATAPOINTS", mapper.dataPointToValues(dataPoint))

    fun storeAttribute(attribute: AttributeCacheEntity) {
        dataAccessor.dbAdapter.insert("ATTRIBUTE_CACHE", mapper.attributeToValues(attribute))
    }

    fun updateAttribute(attribute: AttributeCacheEntity) {
        dataAccessor.dbAdapter.update(
            "ATTRIBUTE_CACHE", mapper.attributeToValues(attribute), WhereClause("name = ?", arrayOf(attribute.name))
        )
    }

    fun getAttribute(attributeName: String): AttributeCacheEntity? {
        var cursor: Cursor? = null
        try {
            cursor = dataAccessor.dbAdapter.query(
                "ATTRIBUTE_CACHE", QueryParams(AttributeCacheTable.columns(), WhereClause("name = ?", arrayOf(attributeName)))
            )
            return if (cursor?.moveToFirst() == true) mapper.attributeFromCursor(cursor) else null
        } finally {
            cursor?.close()
        }
    }

    fun getLastConfigSyncTime(): Long = keyValueStore.get("last_config_sync_time")?.value?.toLong() ?: 0L

    fun setLastConfigSyncTime(time: Long) = keyValueStore.put("last_config_sync_time", time)

    fun getUniqueId(): String? = keyValueStore.get("user_attribute_unique_id")?.value

    fun storeUniqueId(uniqueId: String) = keyValueStore.put("user_attribute_unique_id", uniqueId)

    /** Deletes the user's data: data points, attributes, batches and key-value entries. */
    fun clearData() {
        listOf("DATAPOINTS", "ATTRIBUTE_CACHE", "USERATTRIBUTES", "KEY_VALUE_STORE", "BATCH_DATA")
            .forEach { dataAccessor.dbAdapter.deleteAll(it) }
    }
}
