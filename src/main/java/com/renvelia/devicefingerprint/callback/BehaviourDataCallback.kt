package com.renvelia.devicefingerprint.callback

import androidx.annotation.Keep

/**
 * Callback for receiving analytics data.
 */
@Keep
interface BehaviourDataCallback {
    /**
     * Called with the collected analytics data.
     *
     * @param analyticsData key-value map of analytics data
     */
    fun onComplete(analyticsData: Map<String, Any>)
}
