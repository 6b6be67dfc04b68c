package co.belrabex.hyperkyc.core.hv.models

/** An app's remote config from the config server; the web-core page gets it as JSON. */
data class HSRemoteConfig(val webCoreVersion: String? = null, val useWebCore: Boolean = false, val uploadLogs: Boolean = false) : java.io.Serializable

/** The config used when an app has none of its own. */
data class HSDefaultRemoteConfig(val remoteConfig: HSRemoteConfig? = null)
