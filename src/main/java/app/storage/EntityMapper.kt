/*
 * Converts storage entities to ContentValues for writes, and converts cursor rows back into
 * entities. The cursor readers read by column position, so each caller's query must return columns
 * in the order the reader expects. Message, details and the attribute, key-value and batch values
 * pass through EncryptionUtils.encrypt on the way in and EncryptionUtils.decrypt on the way out,
 * using the held Context and SdkInstance. Crash and synced crash rows are written as is. An id of
 * -1 marks an entity with no row yet, and such an entity's _id is left out of the values.
 */
package app.storage

import entity.AttributeCacheEntity
import entity.BatchDataEntity
import entity.CrashDataEntity
import entity.DataPointEntity
import entity.InboxEntity
import entity.KeyValueEntity
import entity.SyncedCrashEntity
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import security.EncryptionUtils
import org.json.JSONObject
import model.AttributeSnapshot
import app.model.SdkInstance

/**
 * Holds the Context and SdkInstance only to pass them to EncryptionUtils.
 */
class EntityMapper(
	private val context: Context,
	private val sdkInstance: SdkInstance
) {
	
	fun crashDataFromCursor(cursor: Cursor): CrashDataEntity {
		// Positions 0 to 3 must be id, trace, crash time and crash id. The id is read with getInt
		// to match CrashDataEntity's Int id, while data point, key-value and batch ids are read
		// with getLong.
		val id = cursor.getInt(0)
		val trace = cursor.getString(1)
		val crashTime = cursor.getLong(2)
		val crashId = cursor.getString(3)
		return CrashDataEntity(id, trace, crashTime, crashId)
	}
	
	fun dataPointFromCursor(cursor: Cursor): DataPointEntity {
		val id = cursor.getLong(0)
		val time = cursor.getLong(1)
		// Column 2 is written through EncryptionUtils.encrypt by dataPointToValues, so it is
		// passed through decrypt here before the entity is built.
		val details = EncryptionUtils.decrypt(context, sdkInstance, cursor.getString(2))
		return DataPointEntity(id, time, details)
	}
	
	fun deviceAttributeFromCursor(cursor: Cursor): AttributeSnapshot {
		// Reading starts at column 1 and column 0 is skipped, but the query must still return some
		// column in position 0.
		val name = cursor.getString(1)
		val value = EncryptionUtils.decrypt(context, sdkInstance, cursor.getString(2))
		return AttributeSnapshot(name, value)
	}
	
	fun keyValueFromCursor(cursor: Cursor): KeyValueEntity {
		val id = cursor.getLong(0)
		val key = cursor.getString(1)
		val value = EncryptionUtils.decrypt(context, sdkInstance, cursor.getString(2))
		val timestamp = cursor.getLong(3)
		return KeyValueEntity(id, key, value, timestamp)
	}
	
	fun syncedCrashFromCursor(cursor: Cursor): SyncedCrashEntity {
		val id = cursor.getInt(0)
		val trace = cursor.getString(1)
		val syncedTime = cursor.getLong(2)
		return SyncedCrashEntity(id, trace, syncedTime)
	}
	
	fun inboxEntityToValues(inboxEntity: InboxEntity): ContentValues {
		return ContentValues().apply {
			// An id of -1 means the message has no row yet, so _id is omitted. Any other id is
			// written as given.
			if (inboxEntity.id != -1L) put("_id", inboxEntity.id)
			put("msg", EncryptionUtils.encrypt(context, sdkInstance, inboxEntity.message))
			put("gtime", inboxEntity.receivedTime)
			put("msgclicked", inboxEntity.clickStatus)
			put("msgttl", inboxEntity.ttl)
			put("msg_tag", inboxEntity.tag)
			put("campaign_id", inboxEntity.campaignId)
		}
	}
	
	fun dataPointToValues(dataPoint: DataPointEntity): ContentValues {
		return ContentValues().apply {
			if (dataPoint.id != -1L) put("_id", dataPoint.id)
			put("gtime", dataPoint.time)
			put("details", EncryptionUtils.encrypt(context, sdkInstance, dataPoint.details))
		}
	}
	
	fun deviceAttributeToValues(deviceAttribute: AttributeSnapshot): ContentValues {
		return ContentValues().apply {
			put("attribute_name", deviceAttribute.name)
			put("attribute_value", EncryptionUtils.encrypt(context, sdkInstance, deviceAttribute.value))
		}
	}
	
	fun keyValueToValues(entity: KeyValueEntity): ContentValues {
		return ContentValues().apply {
			if (entity.id != -1L) put("_id", entity.id)
			put("key", entity.key)
			put("value", EncryptionUtils.encrypt(context, sdkInstance, entity.value))
			put("timestamp", entity.timestamp)
		}
	}
	
	/**
	 * Reads the name from column 1, skipping column 0, and the data type from column 4. Only the
	 * value in column 2 goes through decrypt.
	 */
	fun attributeFromCursor(cursor: Cursor): AttributeCacheEntity {
		val name = cursor.getString(1)
		val value = EncryptionUtils.decrypt(context, sdkInstance, cursor.getString(2))
		val lastTime = cursor.getLong(3)
		val dataType = cursor.getString(4)
		return AttributeCacheEntity(name, value, lastTime, dataType)
	}
	
	fun batchFromCursor(cursor: Cursor): BatchDataEntity {
		// Column 1 is decrypted and then parsed, so text that is not a JSON object makes
		// JSONObject throw JSONException. A null retry reason in column 3 becomes the text [].
		return BatchDataEntity(
			cursor.getLong(0),
			JSONObject(EncryptionUtils.decrypt(context, sdkInstance, cursor.getString(1))),
			cursor.getInt(2),
			cursor.getString(3) ?: "[]"
		)
	}
	
	fun crashDataToValues(crashDataEntity: CrashDataEntity): ContentValues {
		return ContentValues().apply {
			if (crashDataEntity.id != -1) put("_id", crashDataEntity.id)
			// trace is written without EncryptionUtils. CrashLocalRepositoryImpl finds rows with
			// trace = ?, so the stored text must equal the searched text exactly.
			put("trace", crashDataEntity.trace)
			put("crash_time", crashDataEntity.crashTime)
			put("crash_id", crashDataEntity.crashId)
		}
	}
	
	fun attributeToValues(attribute: AttributeCacheEntity): ContentValues {
		return ContentValues().apply {
			// Writes no _id column. Only the value goes through encrypt, while last tracked time
			// and data type are stored plain.
			put("name", attribute.name)
			put("value", EncryptionUtils.encrypt(context, sdkInstance, attribute.value))
			put("last_tracked_time", attribute.lastTrackedTime)
			put("datatype", attribute.dataType)
		}
	}
	
	fun batchToValues(batchEntity: BatchDataEntity): ContentValues {
		return ContentValues().apply {
			if (batchEntity.id != -1L) put("_id", batchEntity.id)
			// The payload is turned into its JSON text before encrypt. batchFromCursor reverses
			// this by decrypting and reparsing it.
			put("batch_data", EncryptionUtils.encrypt(context, sdkInstance, batchEntity.payload.toString()))
			put("retry_count", batchEntity.retryCount)
			put("retry_reason", batchEntity.retryReason)
		}
	}
	
	fun syncedCrashToValues(syncedCrashEntity: SyncedCrashEntity): ContentValues {
		return ContentValues().apply {
			// Uses an Int id with -1 as the no-row marker, matching the getInt read in
			// syncedCrashFromCursor.
			if (syncedCrashEntity.id != -1) put("_id", syncedCrashEntity.id)
			put("trace", syncedCrashEntity.trace)
			put("synced_time", syncedCrashEntity.syncedTime)
		}
	}
}
