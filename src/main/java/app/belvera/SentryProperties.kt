/*
 * Holds fixed error-reporting flags for a DSN and builds a new unhandled Mechanism typed
 * UncaughtExceptionHandler on each call.
 */
package app.belvera

import io.sentry.protocol.Mechanism

data class SentryProperties(private val dsn: String) {

    val enabled = true
    val captureUncaught = true
    val anrEnabled = false
    val debug = false

    fun createEvent(): Mechanism {
        val event = Mechanism()
        event.setType("UncaughtExceptionHandler")
        event.setHandled(false)
        return event
    }
}
