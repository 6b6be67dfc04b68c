/*
 * Stores crash records in two tables through a shared database adapter: CRASH_DATA holds crash
 * traces, which hasUnsyncedCrashData treats as unsynced, and SYNCED_CRASHES holds traces recorded
 * with a synced time. EntityMapper builds the ContentValues for inserts and turns cursor rows back
 * into entities. Every method logs its call, catches any Throwable, and then returns false, an
 * empty list or the count reached so far instead of throwing. Each cursor is closed in a finally
 * block. deleteCrashDataBefore prunes SYNCED_CRASHES using the retention window from the remote
 * config.
 */
package app.storage

import database.DataAccessor
import database.QueryParams
import database.WhereClause
import entity.CrashDataEntity
import entity.SyncedCrashEntity
import android.content.Context
import android.database.Cursor
import db.CrashDataTable
import db.SyncedCrashesTable
import app.model.SdkInstance
import crash.CrashInfo

/**
 * The Context is used only to build the EntityMapper. The adapter and the SdkInstance are kept for
 * queries, logging and the remote retention value.
 */
class CrashLocalRepositoryImpl(
	context: Context,
	private val dataAccessor: DataAccessor,
	private val sdkInstance: SdkInstance
) : CrashDataStore {
	private val logTag = "Core_CrashTrackerLocalRepositoryImpl"
	/**
	 * Reads dataAccessor.dbAdapter once at construction. Every method except deleteCrashDataBefore
	 * goes through this value.
	 */
	private val dbHelper = dataAccessor.dbAdapter
	private val entityMapper = EntityMapper(context, sdkInstance)
	
	
	override fun insertCrashData(crashDataEntity: CrashDataEntity): Boolean {
		return try {
			sdkInstance.logger.log { "${logTag} saveCrashData(): " }
			val result: Long =
				dbHelper.insert("CRASH_DATA", entityMapper.crashDataToValues(crashDataEntity))
			// A -1 row id counts as a failed insert. Any other id means the row was written.
			result != -1L
		} catch (e: Throwable) {
			sdkInstance.logger.log(1, e) { "${logTag} saveCrashData(): " }
			false
		}
	}
	
	override fun containsCrashHash(crashHash: String): Boolean {
		var exists = false
		var cursor: Cursor? = null
		try {
			sdkInstance.logger.log { "${logTag} isCrashSynced() : " }
			// Matches the hash against the trace column of SYNCED_CRASHES. Any matching row,
			// including duplicates, gives true, and a failed query gives false.
			cursor = dbHelper.query(
				"SYNCED_CRASHES",
				QueryParams(
					SyncedCrashesTable.columns(), WhereClause(
						"trace = ?",
						arrayOf(crashHash.toString())
					)
				)
			)
			if (cursor != null && cursor.count != 0) {
				exists = true
			}
		} catch (e: Throwable) {
			sdkInstance.logger.log(1, e) { "${logTag} isCrashSynced(): " }
		} finally {
			cursor?.close()
		}
		return exists
	}
	
	override fun clearCrashData(): Boolean {
		return try {
			// Both deletes run even when the first returns -1, because Kotlin's and on Booleans
			// does not short-circuit.
			sdkInstance.logger.log { "${logTag} clearCrashData(): " }
			// Removes every crash row and every synced crash row. Only a -1 result or an exception
			// gives false.
			val result = (dbHelper.deleteAll("CRASH_DATA") != -1) and (dbHelper.deleteAll("SYNCED_CRASHES") != -1)
			result
		} catch (e: Throwable) {
			sdkInstance.logger.log(1, e) { "${logTag} clearCrashData(): " }
			false
		}
	}
	
	override fun containsStackTrace(crashStackTrace: String): Boolean {
		var exists = false
		var cursor: Cursor? = null
		try {
			sdkInstance.logger.log { "${logTag} isCrashDataSaved() : " }
			// Exact-match lookup of the full stack trace in CRASH_DATA. It gives true if any row's
			// trace equals it, and false on error.
			cursor = dbHelper.query(
				"CRASH_DATA",
				QueryParams(
					CrashDataTable.columns(), WhereClause(
						"trace = ?",
						arrayOf(crashStackTrace)
					)
				)
			)
			if (cursor != null && cursor.count != 0) {
				exists = true
			}
		} catch (e: Throwable) {
			sdkInstance.logger.log(1, e) { "${logTag} isCrashDataSaved(): " }
		} finally {
			cursor?.close()
		}
		return exists
	}
	
	override fun getBatchData(batchSize: Int): List<CrashInfo> {
		var cursor: Cursor? = null
		return try {
			sdkInstance.logger.log { "${logTag} getCrashData(): " }
			// Returns the oldest crashes first, at most batchSize rows. With five stored rows and
			// batchSize 3, the rows with the three smallest crash_time values come back.
			cursor = dbHelper.query(
				"CRASH_DATA",
				QueryParams(
					CrashDataTable.columns(),
					null,
					orderBy = "crash_time ASC",
					limit = batchSize
				)
			)
			// moveToFirst returns false for an empty result, so an empty table reaches the else
			// branch instead of the do/while loop.
			if (cursor != null && cursor.moveToFirst()) {
				val crashes = mutableListOf<CrashDataEntity>()
				do {
					// crashDataFromCursor reads by column position 0 to 3, so
					// CrashDataTable.columns() must list id, trace, crash time and crash id in
					// that order.
					crashes.add(entityMapper.crashDataFromCursor(cursor))
				} while (cursor.moveToNext())
				crashes.map {
					CrashInfo(
						it.id,
						it.trace,
						it.crashTime,
						it.crashId
					)
				}
			} else {
				sdkInstance.logger.log { "${logTag} getCrashData(): Empty Cursor" }
				emptyList()
			}
		} catch (e: Throwable) {
			sdkInstance.logger.log(1, e) { "${logTag} getDataPoints(): " }
			emptyList()
		} finally {
			cursor?.close()
		}
	}
	
	/**
	 * Inserts each given crash row and returns the total number of rows inserted. A -1
	 * result adds nothing. An exception stops the loop and returns the count so far.
	 */
	override fun insertAllCrashData(crashDataEntities: List<CrashDataEntity>): Int {
		var rowsInserted = 0
		try {
			sdkInstance.logger.log { "${logTag} insertAllCrashData(): " }
			crashDataEntities.forEach { crash ->
				val result = dbHelper.insert("CRASH_DATA", entityMapper.crashDataToValues(crash))
				if (result != -1L) {
					rowsInserted += 1
				}
			}
		} catch (e: Throwable) {
			sdkInstance.logger.log(1, e) { "${logTag} insertAllCrashData(): " }
		}
		return rowsInserted
	}
	
	override fun deleteCrashDataBefore(currentTime: Long): Boolean {
		return try {
			sdkInstance.logger.log { "${logTag} deleteExpiredSyncedCrashes(): " }
			// Deletes synced records at or before currentTime minus the remote syncedCrashExpiry.
			// With currentTime 10000 and an expiry of 3000, rows with synced_time up to 7000 are
			// removed. CRASH_DATA is not touched.
			val result = dataAccessor.dbAdapter.delete(
				"SYNCED_CRASHES", WhereClause(
					"synced_time <= ? ",
					arrayOf(
						(currentTime - (sdkInstance.remoteConfig.dataRetention
							.syncedCrashExpiry)).toString()
					)
				)
			) != -1
			result
		} catch (e: Throwable) {
			sdkInstance.logger.log(1, e) { "${logTag} deleteExpiredSyncedCrashes(): " }
			false
		}
	}
	
	/**
	 * Returns true when at least one CRASH_DATA row exists, false when none exist or the query throws.
	 */
	override fun hasUnsyncedCrashData(): Boolean {
		var cursor: Cursor? = null
		return try {
			sdkInstance.logger.log { "${logTag} hasUnsyncedCrashData(): " }
			// limit = 1 is enough here, because only whether any row exists matters.
			cursor = dbHelper.query("CRASH_DATA", QueryParams(CrashDataTable.columns(), null, limit = 1))
			cursor != null && cursor.count != 0
		} catch (e: Throwable) {
			sdkInstance.logger.log(1, e) { "${logTag} hasUnsyncedCrashData(): " }
			false
		} finally {
			cursor?.close()
		}
	}
	
	override fun insertSyncedCrash(syncedCrashEntity: SyncedCrashEntity): Boolean {
		return try {
			sdkInstance.logger.log { "${logTag} storeSyncedCrashData(): " }
			// Writes to SYNCED_CRASHES, the table that containsCrashHash and deleteCrashDataBefore
			// read. A -1 row id gives false.
			dbHelper.insert(
				"SYNCED_CRASHES",
				entityMapper.syncedCrashToValues(syncedCrashEntity)
			) != -1L
		} catch (e: Throwable) {
			sdkInstance.logger.log(1, e) { "${logTag} storeSyncedCrashData(): " }
			false
		}
	}
	
}
