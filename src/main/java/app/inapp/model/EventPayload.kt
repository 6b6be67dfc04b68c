package app.inapp.model

/** An in-app event to report: its type, the SDK's meta data and the screen it happened on. */
class EventPayload(val reportType: String, val metaData: Map<String, Any?> = emptyMap(), val screenName: String? = null)
