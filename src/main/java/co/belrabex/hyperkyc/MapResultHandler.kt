/*
 * Callback that passes a non-null result map to the foreground analytics event and ignores null.
 */
package co.belrabex.hyperkyc

import kotlin.Unit

internal object MapResultHandler : (Map<String, Any>?) -> Unit {
    override fun invoke(result: Map<String, Any>?) {
        if (result != null) {
            AnalyticsLogger.logAppForegroundEvent(result)
        }
    }
}
