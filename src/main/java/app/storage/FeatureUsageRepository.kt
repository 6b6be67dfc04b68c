package app.storage

import android.content.Context
import database.DataAccessor
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.model.SdkInstance

/**
 * Stores the feature usage information and the usage metadata sync version in the preference store.
 */
internal class FeatureUsageRepository(
    context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance,
) : AppMetaStore {
    private val tag = "Core_DataLocalRepositoryImpl"

    /**
     * Stores the provided usage information as a JSON string in the shared preference store.
     *
     * @param usageInfo A map representing the usage information.
     */
    override fun storeUsageInfo(usageInfo: Map<String, String>) {
        // Failures are logged and swallowed, so callers cannot tell whether the map was saved. If
        // encoding fails, nothing is written and the earlier value stays.
        try {
            sdkInstance.logger.log { "$tag saveFeatureUsageInfo(): " }
            val usageInfoJsonString = Json.encodeToString(usageInfo)
            // This key must match the one read in getUsageInfo().
            dataAccessor.getPreferenceStore().putString("core_feature_usage", usageInfoJsonString)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) {
                "$tag saveFeatureUsageInfo(): "
            }
        }
    }

    /**
     * Retrieves the stored usage information as a map containing feature identifiers and their usage details.
     *
     * @return The map representing the usage information, or an empty map if not found or an error occurs.
     */
    override fun getUsageInfo(): Map<String, String> {
        sdkInstance.logger.log {
            "$tag getFeatureUsageInfo(): "
        }
        // A missing key and unreadable JSON both give an empty map. Callers cannot tell "never
        // stored" from "corrupted".
        return kotlin.runCatching {
            val usageInfoMapJsonString = dataAccessor.getPreferenceStore().getString("core_feature_usage", null)
            if (usageInfoMapJsonString != null) {
                return@runCatching Json.decodeFromString<Map<String, String>>(usageInfoMapJsonString) ?: emptyMap()
            }
            return@runCatching emptyMap()
        }.getOrDefault(emptyMap())
    }

    /**
     * Stores the version of the usage metadata sync operation in the shared preference store.
     *
     * @param version The version to be stored.
     */
    override fun setVersion(version: Int) {
        sdkInstance.logger.log {
            "$tag storeUsageMetaDataSyncVersion(): $version"
        }
        // Unlike storeUsageInfo(), this write has no try block, so preference-store exceptions
        // reach the caller.
        dataAccessor.getPreferenceStore().putInt("core_usage_meta_data_sync_version", version)
    }

    /**
     * Retrieves the version of the usage metadata sync operation from the shared preference store.
     *
     * @return The stored version, or -1 if not found.
     */
    override fun getVersion(): Int {
        sdkInstance.logger.log {
            "$tag getUsageMetaDataSyncVersion(): "
        }
        // -1 is returned only when no version has ever been stored under this key.
        return dataAccessor.getPreferenceStore().getInt("core_usage_meta_data_sync_version", -1)
    }
}
