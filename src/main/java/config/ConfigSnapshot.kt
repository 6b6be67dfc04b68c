package config

/** The stored remote configuration (raw, null before the first sync) and when it was last synced. */
data class ConfigSnapshot(val configuration: String?, val lastSyncTime: Long)
