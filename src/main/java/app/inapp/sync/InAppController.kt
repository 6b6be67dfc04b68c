/*
 * Owns the instance's meta sync manager and a flag that onMetaSynced sets once campaigns are
 * synced. Nothing here clears the flag again.
 */
package app.inapp.sync

import android.content.Context
import app.model.SdkInstance

/** The instance's in-app meta sync and its outcome. */
class InAppController(private val context: Context, private val sdkInstance: SdkInstance) {
    internal val metaSyncManager = MetaSyncManager(sdkInstance)

    /**
     * Volatile, so readers on other threads see the flag once it is set.
     */
    @Volatile
    var isMetaSynced = false
        private set

    fun onMetaSynced() {
        sdkInstance.logger.log { "InApp_9.2.0_InAppController onMetaSynced() : campaigns synced" }
        isMetaSynced = true
    }
}
