package config

import android.content.Context
import app.core.CoreInstanceManager
import app.model.SdkInstance
import utils.currentMillis

/** Syncs the instance's config; with no config server here, it records the sync time. */
internal class ConfigSyncer {
    fun syncConfig(context: Context, sdkInstance: SdkInstance) {
        CoreInstanceManager.getRepository(context, sdkInstance).setLastConfigSyncTime(currentMillis())
    }
}
