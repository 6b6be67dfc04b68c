package co.belrabex.hyperkyc

import app.logging.Logger

/** The workflow's analytics events, written to the SDK log with the run's common properties. */
object AnalyticsLogger {
    private val commonProperties = mutableMapOf<String, Any?>()

    fun setCommonProperties(properties: Map<String, Any?>) {
        commonProperties.putAll(properties)
    }

    fun logUserSessionEndEvent(status: String) {
        Logger.getInstance().log(Logger.LogLevel.INFO, "userSessionEnd ${commonProperties + ("status" to status)}")
    }

    fun logAppForegroundEvent(properties: Map<String, Any>) {
        Logger.getInstance().log(Logger.LogLevel.INFO, "appForeground ${commonProperties + properties}")
    }
}
