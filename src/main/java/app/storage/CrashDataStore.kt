package app.storage

import crash.CrashInfo
import entity.CrashDataEntity
import entity.SyncedCrashEntity

/**
 * Interface defining the contract for storing and retrieving crash data.
 */
interface CrashDataStore {

    /**
     * Inserts crash data into the crash data store.
     *
     * @param crashDataEntity The crash data entity to be inserted.
     * @return True if the insertion is successful, false otherwise.
     */
    fun insertCrashData(crashDataEntity: CrashDataEntity): Boolean

    /**
     * Inserts multiple crash data entities into the crash data store.
     *
     * @param crashDataEntities The list of crash data entities to be inserted.
     * @return The number of records inserted.
     */
    fun insertAllCrashData(crashDataEntities: List<CrashDataEntity>): Int

    /**
     * Checks if the crash data store contains a crash with the specified stack trace.
     *
     * @param crashStackTrace The stack trace to check for.
     * @return True if the crash data store contains the stack trace, false otherwise.
     */
    fun containsStackTrace(crashStackTrace: String): Boolean

    /**
     * Checks if there is any crash data store that hasn't been synced.
     *
     * @return True if there are un-synced crashes, false otherwise.
     */
    fun hasUnsyncedCrashData(): Boolean

    /**
     * Deletes old crash data from the crash store.
     *
     * @param currentTime The current time in milliseconds.
     * @return True if the deletion is successful, false otherwise.
     */
    fun deleteCrashDataBefore(currentTime: Long): Boolean

    /**
     * Inserts a synced crash entity into the crash data store.
     *
     * @param syncedCrashEntity The synced crash entity to be inserted.
     * @return True if the insertion is successful, false otherwise.
     */
    fun insertSyncedCrash(syncedCrashEntity: SyncedCrashEntity): Boolean

    /**
     * Checks if the crash data store contains a crash with the specified hash.
     *
     * @param crashHash The hash to check for.
     * @return True if the crash data store contains the hash, false otherwise.
     */
    fun containsCrashHash(crashHash: String): Boolean

    /**
     * Retrieves a batch of crash data with the specified batch size.
     *
     * @param batchSize The maximum number of records in the batch.
     * @return A list of CrashInfo representing the batch of crash data.
     */
    fun getBatchData(batchSize: Int): List<CrashInfo>

    /**
     * Clears all crash data from the data store.
     *
     * @return True if the data store is successfully cleared, false otherwise.
     */
    fun clearCrashData(): Boolean
}
