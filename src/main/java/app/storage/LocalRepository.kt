/*
 * Implements one instance's local store over three back ends: database tables through DbAdapter,
 * the key-value store for the user's values, and the preference store for settings. Crash data and
 * app metadata calls are delegated to their own repositories. EntityMapper turns entities into
 * ContentValues and reads them back from cursors. Values kept as text are written as JSON or
 * toString and parsed on read, and most getters fall back to a default when nothing is stored.
 * clearData empties the user's tables, key-value store included, but leaves preferences such as
 * the device id.
 */
package app.storage

import android.content.Context
import android.database.Cursor
import api.report.ApiRequest
import api.report.Authority
import app.model.SdkInstance
import config.ConfigSnapshot
import database.DataAccessor
import database.QueryParams
import database.WhereClause
import db.AttributeCacheTable
import db.BatchDataTable
import db.DataPointsTable
import db.UserAttributesTable
import debugger.DebuggerConfig
import entity.AttributeCacheEntity
import entity.BatchDataEntity
import entity.DataPointEntity
import entity.InboxEntity
import environment.Environment
import exception.SdkException
import model.AttributeSnapshot
import model.ComplianceType
import model.DevicePreferences
import model.PreferencesBundle
import model.PushTokens
import model.SyncStatus
import org.json.JSONArray
import org.json.JSONObject
import registration.RegisterRequestData
import session.Source
import session.UserSession
import utils.parseDate
import java.util.UUID

/**
 * The instance's local store: crash data and app metadata through their repositories, data points,
 * batches, inbox and attributes in its database, the user's values in its key-value store and the
 * instance's settings in its preferences.
 */
internal class LocalRepository(
    private val context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) : LocalDataStore, CrashDataStore by CrashLocalRepositoryImpl(context, dataAccessor, sdkInstance),
    AppMetaStore by FeatureUsageRepository(context, dataAccessor, sdkInstance) {

    /**
     * Turns entities into ContentValues for writes and reads them back from a cursor's current
     * row.
     */
    private val mapper = EntityMapper(context, sdkInstance)
    /**
     * Built once over the database adapter. LocalDataHandler in the in-app module keeps its
     * campaigns in this same store.
     */
    val keyValueStore = KeyValueStore(context, dataAccessor.dbAdapter, sdkInstance)
    /**
     * Getters, so each use asks the accessor again.
     */
    private val db get() = dataAccessor.dbAdapter
    private val prefs get() = dataAccessor.getPreferenceStore()

    /**
     * Almost every setting is stored as a string, even booleans and numbers. Only app state and
     * version code use putInt.
     */
    private fun pref(key: String): String? = prefs.getString(key, null)
    /**
     * Uses the toString form, so true becomes "true" and 42L becomes "42". Readers parse the text
     * back with toBoolean or toLong.
     */
    private fun putPref(key: String, value: Any) = prefs.putString(key, value.toString())
    private fun kv(key: String): String? = keyValueStore.get(key)?.value
    /**
     * Null text gives null. {"email":"a"} gives a map from email to a.
     */
    private fun jsonMap(text: String?): Map<String, String>? =
        text?.let { JSONObject(it) }?.let { json -> json.keys().asSequence().associateWith { json.getString(it) } }

    /**
     * Maps every row the query returns through read and closes the cursor with use. A null cursor
     * gives an empty list.
     */
    private fun <T> readAll(table: String, params: QueryParams, read: (Cursor) -> T): List<T> =
        db.query(table, params)?.use { c -> generateSequence { if (c.moveToNext()) read(c) else null }.toList() } ?: emptyList()

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    override fun insertInboxEntity(inboxEntity: InboxEntity): Long = db.insert("MESSAGES", mapper.inboxEntityToValues(inboxEntity))

    override fun insertDataPoint(dataPoint: DataPointEntity): Long =
        db.insert("DATAPOINTS", mapper.dataPointToValues(dataPoint))

    /** Inserts each point; returns how many were stored. */
    override fun insertDataPoints(dataPoints: List<DataPointEntity>): Long = dataPoints.count { insertDataPoint(it) != -1L }.toLong()

    /** The oldest points first, at most batchSize. */
    override fun getDataPointsBatch(batchSize: Int): List<DataPointEntity> =
        readAll("DATAPOINTS", QueryParams(DataPointsTable.columns(), null, "gtime ASC", batchSize)) { mapper.dataPointFromCursor(it) }

    /**
     * Deletes every data point, whether or not it has been sent.
     */
    override fun clearDataPoints() { db.deleteAll("DATAPOINTS") }

    /**
     * Inserts without checking for an existing name. updateAttribute is the way to change a stored
     * one.
     */
    override fun storeAttribute(attribute: AttributeCacheEntity) {
        db.insert("ATTRIBUTE_CACHE", mapper.attributeToValues(attribute))
    }

    /**
     * Matches rows by name. A name that is not stored changes zero rows, and no row is added.
     */
    override fun updateAttribute(attribute: AttributeCacheEntity) {
        db.update("ATTRIBUTE_CACHE", mapper.attributeToValues(attribute), WhereClause("name = ?", arrayOf(attribute.name)))
    }

    override fun clearAttributes() { db.deleteAll("ATTRIBUTE_CACHE") }

    override fun getAttribute(attributeName: String): AttributeCacheEntity? {
        // Declared outside the try so that finally can close whatever the query returned.
        var cursor: Cursor? = null
        try {
            cursor = db.query(
                "ATTRIBUTE_CACHE", QueryParams(AttributeCacheTable.columns(), WhereClause("name = ?", arrayOf(attributeName)))
            )
            // Only the first matching row is read. A null cursor or no match gives null.
            return if (cursor?.moveToFirst() == true) mapper.attributeFromCursor(cursor) else null
        } finally {
            // Runs even when mapping the row throws.
            cursor?.close()
        }
    }

    /**
     * The batch's id is passed as text and compared with _id.
     */
    override fun deleteBatch(batch: BatchDataEntity): Int = db.delete("BATCH_DATA", WhereClause("_id = ?", arrayOf(batch.id.toString())))

    override fun insertBatch(batch: BatchDataEntity): Long = db.insert("BATCH_DATA", mapper.batchToValues(batch))

    /**
     * Rewrites the row whose _id matches the batch and returns the number of rows changed, 0 when
     * the batch is gone.
     */
    override fun updateBatch(batchEntity: BatchDataEntity): Int =
        db.update("BATCH_DATA", mapper.batchToValues(batchEntity), WhereClause("_id = ?", arrayOf(batchEntity.id.toString())))

    /**
     * Returns the oldest batches first by _id, at most batchSize. A batchSize of -1 reaches
     * DbAdapter as no limit and returns all.
     */
    override fun getBatches(batchSize: Int): List<BatchDataEntity> =
        readAll("BATCH_DATA", QueryParams(BatchDataTable.columns(), null, "_id ASC", batchSize)) { mapper.batchFromCursor(it) }

    override fun clearBatches() { db.deleteAll("BATCH_DATA") }

    override fun clearInbox() { db.deleteAll("MESSAGES") }

    /** Updates the attribute's row, or adds one when the name is new. */
    override fun storeDeviceAttribute(deviceAttribute: AttributeSnapshot) {
        val values = mapper.deviceAttributeToValues(deviceAttribute)
        // The update is tried first, and only when it changes zero rows is a row inserted.
        // Repeated stores of one name therefore update its row instead of adding more.
        if (db.update("USERATTRIBUTES", values, WhereClause("attribute_name = ?", arrayOf(deviceAttribute.name))) == 0) {
            db.insert("USERATTRIBUTES", values)
        }
    }

    /**
     * Returns the first row for the name, or null when there is none.
     */
    override fun getDeviceAttribute(attributeName: String): AttributeSnapshot? = readAll(
        "USERATTRIBUTES", QueryParams(UserAttributesTable.columns(), WhereClause("attribute_name = ?", arrayOf(attributeName)))
    ) { mapper.deviceAttributeFromCursor(it) }.firstOrNull()

    override fun clearDeviceAttributes() { db.deleteAll("USERATTRIBUTES") }

    /**
     * Clears both attribute caches but leaves data points, batches and the key-value store.
     */
    override fun clearCachedData() {
        clearAttributes()
        clearDeviceAttributes()
    }

    // The user's values, in the key-value store.

    override fun getUniqueId(): String? = kv("user_attribute_unique_id")

    override fun storeUniqueId(uniqueId: String) = keyValueStore.put("user_attribute_unique_id", uniqueId)

    /**
     * Stored as a JSON object. When nothing is stored, getIdentityMap returns null rather than an
     * empty map.
     */
    override fun setIdentityMap(identity: Map<String, String>) = keyValueStore.put("user_identities", JSONObject(identity))

    override fun getIdentityMap(): Map<String, String>? = jsonMap(kv("user_identities"))

    /**
     * Kept under its own key, apart from the identities set by setIdentityMap.
     */
    override fun setManualIdentity(identity: Map<String, String>) = keyValueStore.put("manual_identities", JSONObject(identity))

    override fun getManualIdentity(): Map<String, String>? = jsonMap(kv("manual_identities"))

    /**
     * Reads all stored tokens, adds or replaces the one under key, and writes the whole object
     * back. With {fcm: a} stored, storeToken("hms", b) leaves both tokens.
     */
    override fun storeToken(key: String, token: String) =
        keyValueStore.put("push_tokens", JSONObject(getPushTokens().tokens).put(key, token))

    /**
     * When nothing is stored, the result holds an empty token map.
     */
    override fun getPushTokens(): PushTokens = PushTokens(jsonMap(kv("push_tokens")) ?: emptyMap())

    override fun clearPushTokens() = keyValueStore.delete("push_tokens")

    /**
     * Returns the token kept under registration_id, or an empty string.
     */
    override fun getRegistrationId(): String = getPushTokens().tokens["registration_id"] ?: ""

    /**
     * The raw configuration text, stored unparsed.
     */
    override fun setConfiguration(configurationString: String) = keyValueStore.put("remote_config", configurationString)

    override fun getConfiguration(): String? = kv("remote_config")

    /**
     * Pairs the stored configuration with its sync time, so a never-synced instance gives null and
     * 0.
     */
    override fun getConfigSnapshot(): ConfigSnapshot = ConfigSnapshot(getConfiguration(), getLastConfigSyncTime())

    /**
     * Returns 0 when nothing is stored.
     */
    override fun getLastConfigSyncTime(): Long = kv("last_config_sync_time")?.toLong() ?: 0L

    override fun setLastConfigSyncTime(time: Long) = keyValueStore.put("last_config_sync_time", time)

    /**
     * Stored as JSON with session_id, start_time and an optional source object. A null source is
     * passed to put, which in org.json leaves the key out, so getSession reads it back as null.
     */
    override fun setSession(session: UserSession) = keyValueStore.put(
        "user_session", JSONObject().put("session_id", session.sessionId).put("start_time", session.startTime).put(
            "source", session.source?.let { JSONObject().put("source", it.source).put("medium", it.medium).put("name", it.campaignName) }
        )
    )

    /**
     * start_time stays the session's string here and is parsed only by getLastSessionTime.
     */
    override fun getSession(): UserSession? = kv("user_session")?.let { JSONObject(it) }?.let { json ->
        UserSession(json.getString("session_id"), json.getString("start_time"), json.optJSONObject("source")?.let {
            // optString with a null fallback keeps a missing field null rather than empty.
            Source(it.optString("source", null), it.optString("medium", null), it.optString("name", null))
        })
    }

    override fun clearSession() = keyValueStore.delete("user_session")

    /**
     * Parses the session's start time into epoch milliseconds. No session gives 0.
     */
    override fun getLastSessionTime(): Long = getSession()?.let { parseDate(it.startTime).time } ?: 0L

    override fun storeUserSessionId(sessionId: String) = keyValueStore.put("user_session_id", sessionId)

    override fun getUserSessionId(): String? = kv("user_session_id")

    override fun storeGeoLocation(data: String) = keyValueStore.put("geo_location", data)

    override fun getGeoLocation(): String? = kv("geo_location")

    /** True until the app has been opened once (the app handler records each open). */
    override fun isFirstAppOpen(): Boolean = kv("last_app_open") == null

    /**
     * Uses the unique id when the app set one, otherwise the device id, which getDeviceId creates
     * on its first call.
     */
    override fun getCurrentUserId(): String = getUniqueId() ?: getDeviceId()

    /**
     * Removes every key-value entry, including the user's ids, push tokens, session and remote
     * configuration.
     */
    override fun clearKeyValueData() { db.deleteAll("KEY_VALUE_STORE") }

    /** Deletes the user's data: data points, attributes, batches and key-value entries. */
    override fun clearData() {
        // Each table is emptied in turn. Inbox messages and all preferences remain.
        listOf("DATAPOINTS", "ATTRIBUTE_CACHE", "USERATTRIBUTES", "KEY_VALUE_STORE", "BATCH_DATA")
            .forEach { dataAccessor.dbAdapter.deleteAll(it) }
    }

    // The instance's settings, in its preferences.

    override fun getPreferencesBundle(): PreferencesBundle =
        PreferencesBundle(getDevicePreferences(), getPushTokens(), getIdentityMap() ?: emptyMap())

    /**
     * Both flags default to true when never set.
     */
    override fun getDevicePreferences(): DevicePreferences = DevicePreferences(isTrackingEnabled(), isDataSyncEnabled())

    override fun setTrackingEnabled(isEnabled: Boolean) = putPref("tracking_enabled", isEnabled)

    override fun isTrackingEnabled(): Boolean = pref("tracking_enabled")?.toBoolean() ?: true

    override fun setDataSyncEnabled(isEnabled: Boolean) = putPref("data_sync_enabled", isEnabled)

    override fun isDataSyncEnabled(): Boolean = pref("data_sync_enabled")?.toBoolean() ?: true

    override fun storeSdkState(state: Boolean) = putPref("sdk_state", state)

    override fun storeEnabledState(isEnabled: Boolean) = putPref("sdk_enabled", isEnabled)

    /**
     * Defaults to true. getPushCampaignData throws when this reads false.
     */
    override fun isSdkEnabled(): Boolean = pref("sdk_enabled")?.toBoolean() ?: true

    /**
     * Only the domains are kept, as a JSON array of strings.
     */
    override fun setAuthorities(authorities: List<Authority>) = putPref("authorities", JSONArray(authorities.map { it.domain }))

    /**
     * Returns an empty list when nothing is stored.
     */
    override fun getAuthorities(): List<Authority> =
        pref("authorities")?.let { JSONArray(it) }?.let { a -> (0 until a.length()).map { Authority(a.getString(it)) } } ?: emptyList()

    /**
     * A stored name must match an Environment constant, or valueOf throws. Nothing stored gives
     * null.
     */
    override fun getEnvironment(): Environment? = pref("environment")?.let { Environment.valueOf(it) }

    override fun setEnvironment(environment: Environment) = putPref("environment", environment.name)

    override fun setLastVerificationTime(time: Long) = putPref("last_verification_time", time)

    override fun getLastVerificationTime(): Long = pref("last_verification_time")?.toLong() ?: 0L

    override fun storeVerificationRegistered(hasVerificationRegistered: Boolean) = putPref("verification_registered", hasVerificationRegistered)

    /**
     * Defaults to false, unlike the tracking and sync flags.
     */
    override fun isVerificationRegistered(): Boolean = pref("verification_registered")?.toBoolean() ?: false

    override fun setLastBatchNumber(batchNumber: Long) = putPref("last_batch_number", batchNumber)

    /**
     * Returns 0 when nothing is stored, and each time-based getter below falls back to 0 the same
     * way.
     */
    override fun getLastBatchNumber(): Long = pref("last_batch_number")?.toLong() ?: 0L

    override fun setLastSyncTime(time: Long) = putPref("last_sync_time", time)

    override fun getLastSyncTime(): Long = pref("last_sync_time")?.toLong() ?: 0L

    override fun setLastEventTime(time: Long) = putPref("last_event_time", time)

    override fun getLastEventTime(): Long = pref("last_event_time")?.toLong() ?: 0L

    /**
     * Stored as an int, not as text like the other settings. An unset value reads as 0.
     */
    override fun setAppState(state: Int) = prefs.putInt("app_state", state)

    override fun getAppState(): Int = prefs.getInt("app_state", 0)

    override fun setVersionCode(versionCode: Int) = prefs.putInt("app_version_code", versionCode)

    override fun getVersionCode(): Int = prefs.getInt("app_version_code", 0)

    /**
     * Read from the package manager on every call rather than stored. A null version name gives an
     * empty string.
     */
    override fun getAppVersionName(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    override fun storeComplianceType(complianceType: ComplianceType) = putPref("compliance_type", complianceType.name)

    override fun setGaid(gaid: String) = putPref("gaid", gaid)

    override fun getGaid(): String? = pref("gaid")

    override fun setEncryptionKey(encryptionEncodedKey: String) = putPref("encryption_key", encryptionEncodedKey)

    override fun getEncryptionKey(): String? = pref("encryption_key")

    /**
     * Comes from the instance's storage config, not from preferences.
     */
    override fun isEncryptionEnabled(): Boolean = sdkInstance.storageSecurityConfig.storageEncryptionConfig.isEncryptionEnabled

    /** Made once per install and kept. */
    override fun getDeviceId(): String = pref("device_id") ?: UUID.randomUUID().toString().also { putPref("device_id", it) }

    override fun addResetFlag() = putPref("reset_flag", true)

    override fun getResetFlag(): Boolean = pref("reset_flag")?.toBoolean() ?: false

    override fun setPreference(preference: Boolean) = putPref("preference", preference)

    /**
     * Stored as a JSON array built from the set, so it holds no duplicates.
     */
    override fun storeScreenNames(screenNames: Set<String>) = putPref("screen_names", JSONArray(screenNames.toList()))

    /**
     * Returns null when nothing was ever stored, and an empty set when an empty array was stored.
     */
    override fun getScreenNames(): Set<String>? =
        pref("screen_names")?.let { JSONArray(it) }?.let { a -> (0 until a.length()).map { a.getString(it) }.toSet() }

    override fun setRegistrationStatus(status: Boolean) = putPref("registration_status", status)

    override fun storeRotReportSent() = putPref("rot_report_sent", true)

    override fun getRotReportSent(): Boolean = pref("rot_report_sent")?.toBoolean() ?: false

    override fun setStatus(status: SyncStatus) = putPref("sync_status", status.name)

    /**
     * A stored name is parsed with valueOf. An unset status is PENDING.
     */
    override fun getStatus(): SyncStatus = pref("sync_status")?.let { SyncStatus.valueOf(it) } ?: SyncStatus.PENDING

    override fun setDebuggerConfig(debuggerConfig: DebuggerConfig) =
        putPref("debugger_config", JSONObject().put("log_level", debuggerConfig.logLevel).put("end_time", debuggerConfig.endTime))

    /**
     * When nothing is stored, the log level is 0 and the end time is 0.
     */
    override fun getDebuggerConfig(): DebuggerConfig =
        pref("debugger_config")?.let { JSONObject(it) }?.let { DebuggerConfig(it.getInt("log_level"), it.getLong("end_time")) }
            ?: DebuggerConfig(0, 0L)

    override fun storeHashMapHistoryState(state: Boolean) = putPref("hash_map_history_state", state)

    // What requests carry.

    override fun getSdkInfoJson(sdkInstance: SdkInstance): JSONObject =
        JSONObject(sdkInstance.getSdkMeta()).put("device_id", getDeviceId()).put("app_version", getAppVersionName())

    /**
     * The app id is the instance id, and the unique id is null until the app sets one.
     */
    override fun getRegisterRequestData(
        devicePreferences: DevicePreferences, pushTokens: PushTokens, sdkInstance: SdkInstance
    ): RegisterRequestData =
        RegisterRequestData(sdkInstance.instanceInfo.instanceId, getDeviceId(), getUniqueId(), devicePreferences, pushTokens)

    override fun getRegisterRequestJson(
        devicePreferences: DevicePreferences, pushTokens: PushTokens, sdkInstance: SdkInstance
    ): JSONObject = getRegisterRequestData(devicePreferences, pushTokens, sdkInstance).let {
        // The same data in JSON form. A null unique id is passed to put, which in org.json leaves
        // the key out.
        JSONObject().put("app_id", it.appId).put("device_id", it.deviceId).put("unique_id", it.uniqueId)
            .put("tracking_enabled", devicePreferences.isTrackingEnabled)
            .put("data_sync_enabled", devicePreferences.isDataSyncEnabled)
            .put("push_tokens", JSONObject(pushTokens.tokens))
    }

    /** A disabled instance sends nothing. */
    override fun getPushCampaignData(): ApiRequest {
        // Reads the enabled preference on every call. The request it returns carries the instance
        // id as its app id and the flag set to false.
        if (!isSdkEnabled()) throw SdkException("SDK is disabled")
        return ApiRequest(sdkInstance.instanceInfo.instanceId)
    }
}
