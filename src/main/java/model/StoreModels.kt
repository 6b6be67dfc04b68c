package model

/** Whether the user lets the instance track data and sync it. */
data class DevicePreferences(val isTrackingEnabled: Boolean, val isDataSyncEnabled: Boolean)

/** The device's push tokens by service. */
data class PushTokens(val tokens: Map<String, String>)

/** The stored state a request reports: preferences, tokens and the user's identities. */
data class PreferencesBundle(
    val devicePreferences: DevicePreferences, val pushTokens: PushTokens, val identities: Map<String, String>
)

/** Whether the instance's data has reached the server. */
enum class SyncStatus { PENDING, SYNCED }

/** The privacy rule the app declared. */
enum class ComplianceType { GDPR, CCPA }
