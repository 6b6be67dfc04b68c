/*
 * Declares one internal storage contract that joins the crash-table calls of CrashDataStore and
 * the usage and version calls of AppMetaStore. It adds reads and writes for data points,
 * attributes, batches, inbox rows, push tokens, sessions, configuration, identity maps and many
 * single settings. Many members come as set/get or store/clear pairs over the same value, such as
 * the last sync time or the debugger config. Its row types are the ones EntityMapper converts:
 * DataPointEntity, BatchDataEntity, AttributeCacheEntity and InboxEntity. The builders
 * getSdkInfoJson, getRegisterRequestJson and getRegisterRequestData declare JSONException, and
 * getPushCampaignData also declares SdkException.
 */
package app.storage

import entity.AttributeCacheEntity
import entity.BatchDataEntity
import entity.DataPointEntity
import entity.InboxEntity
import config.ConfigSnapshot
import api.report.ApiRequest
import api.report.Authority
import registration.RegisterRequestData
import environment.Environment
import debugger.DebuggerConfig
import exception.SdkException
import org.json.JSONException
import org.json.JSONObject
import model.AttributeSnapshot
import model.ComplianceType
import model.DevicePreferences
import model.PreferencesBundle
import model.PushTokens
import app.model.SdkInstance
import model.SyncStatus
import session.UserSession

/**
 * internal limits the contract to this module. An implementer must also supply every
 * CrashDataStore and AppMetaStore member.
 */
internal interface LocalDataStore : CrashDataStore, AppMetaStore {
	
	fun insertInboxEntity(inboxEntity: InboxEntity): Long
	
	fun insertDataPoint(dataPoint: DataPointEntity): Long
	
	@Throws(JSONException::class)
	fun getPreferencesBundle(): PreferencesBundle
	
	fun getDataPointsBatch(batchSize: Int): List<DataPointEntity>
	
	fun clearDataPoints()
	
	fun storeAttribute(attribute: AttributeCacheEntity)
	
	fun updateAttribute(attribute: AttributeCacheEntity)
	
	fun clearAttributes()
	
	/**
	 * The return type is nullable, so callers must handle null. The same holds for
	 * getDeviceAttribute, getEnvironment, getSession and getConfiguration.
	 */
	fun getAttribute(attributeName: String): AttributeCacheEntity?
	
	fun deleteBatch(batch: BatchDataEntity): Int
	
	/**
	 * insertBatch returns a Long, while deleteBatch and updateBatch return an Int. The interface
	 * does not fix what either number means.
	 */
	fun insertBatch(batch: BatchDataEntity): Long
	
	fun updateBatch(batchEntity: BatchDataEntity): Int
	
	fun getBatches(batchSize: Int): List<BatchDataEntity>
	
	fun setAuthorities(authorities: List<Authority>)
	
	fun getAuthorities(): List<Authority>
	
	fun getEnvironment(): Environment?
	
	fun setLastConfigSyncTime(time: Long)
	
	fun setLastVerificationTime(time: Long)
	
	fun setLastBatchNumber(batchNumber: Long)
	
	fun setEnvironment(environment: Environment)
	
	fun setConfiguration(configurationString: String)
	
	fun getConfiguration(): String?
	
	fun setSession(session: UserSession)
	
	fun getSession(): UserSession?
	
	fun storeUniqueId(uniqueId: String)
	
	fun storeDeviceAttribute(deviceAttribute: AttributeSnapshot)
	
	fun getDeviceAttribute(attributeName: String): AttributeSnapshot?
	
	fun storeToken(key: String, token: String)
	
	fun getPushTokens(): PushTokens
	
	fun setLastSyncTime(time: Long)
	
	fun storeSdkState(state: Boolean)
	
	fun storeEnabledState(isEnabled: Boolean)
	
	@Throws(JSONException::class)
	fun getSdkInfoJson(sdkInstance: SdkInstance): JSONObject
	
	fun getConfigSnapshot(): ConfigSnapshot
	
	fun getRegistrationId(): String
	
	fun storeComplianceType(complianceType: ComplianceType)
	
	fun getGaid(): String?
	
	fun getEncryptionKey(): String?
	
	fun getLastSyncTime(): Long
	
	fun getAppVersionName(): String
	
	fun isEncryptionEnabled(): Boolean
	
	fun setEncryptionKey(encryptionEncodedKey: String)
	
	fun getDeviceId(): String
	
	fun clearData()
	
	fun storeVerificationRegistered(hasVerificationRegistered: Boolean)
	
	fun isVerificationRegistered(): Boolean
	
	fun getLastConfigSyncTime(): Long
	
	fun setAppState(state: Int)
	
	fun setLastEventTime(time: Long)
	
	fun clearPushTokens()
	
	fun setGaid(gaid: String)
	
	fun clearDeviceAttributes()
	
	fun storeGeoLocation(data: String)
	
	fun addResetFlag()
	
	fun getUniqueId(): String?
	
	fun setPreference(preference: Boolean)
	
	fun setIdentityMap(identity: Map<String, String>)
	
	fun setTrackingEnabled(isEnabled: Boolean)
	
	fun setDataSyncEnabled(isEnabled: Boolean)
	
	fun getVersionCode(): Int
	
	fun getResetFlag(): Boolean
	
	fun setVersionCode(versionCode: Int)
	
	fun storeScreenNames(screenNames: Set<String>)
	
	fun clearSession()
	
	fun getGeoLocation(): String?
	
	fun getIdentityMap(): Map<String, String>?
	
	fun clearCachedData()
	
	fun getCurrentUserId(): String
	
	fun getAppState(): Int
	
	fun getLastSessionTime(): Long
	
	fun setRegistrationStatus(status: Boolean)
	
	fun clearInbox()
	
	fun getUserSessionId(): String?
	
	fun getLastBatchNumber(): Long
	
	fun storeRotReportSent()
	
	fun setStatus(status: SyncStatus)
	
	fun getStatus(): SyncStatus
	
	fun clearKeyValueData()
	
	fun clearBatches()
	
	fun setManualIdentity(identity: Map<String, String>)
	
	fun setDebuggerConfig(debuggerConfig: DebuggerConfig)
	
	fun getLastEventTime(): Long
	
	fun getLastVerificationTime(): Long
	
	fun getDebuggerConfig(): DebuggerConfig
	
	fun storeUserSessionId(sessionId: String)
	
	fun isFirstAppOpen(): Boolean
	
	/**
	 * Takes the same three inputs as getRegisterRequestData, but this one returns a JSONObject and
	 * that one returns a RegisterRequestData.
	 */
	@Throws(JSONException::class)
	fun getRegisterRequestJson(devicePreferences: DevicePreferences, pushTokens: PushTokens, sdkInstance: SdkInstance): JSONObject
	
	fun storeHashMapHistoryState(state: Boolean)
	
	@Throws(JSONException::class)
	fun getRegisterRequestData(devicePreferences: DevicePreferences, pushTokens: PushTokens, sdkInstance: SdkInstance): RegisterRequestData
	
	fun isDataSyncEnabled(): Boolean
	
	fun isTrackingEnabled(): Boolean
	
	fun getDevicePreferences(): DevicePreferences
	
	fun isSdkEnabled(): Boolean
	
	fun getManualIdentity(): Map<String, String>?
	
	fun getScreenNames(): Set<String>?
	
	@Throws(SdkException::class, JSONException::class)
	fun getPushCampaignData(): ApiRequest
	
	/**
	 * Returns a single Long for the whole list, unlike the Int count that insertAllCrashData
	 * returns.
	 */
	fun insertDataPoints(dataPoints: List<DataPointEntity>): Long
	
	fun getRotReportSent(): Boolean

}
