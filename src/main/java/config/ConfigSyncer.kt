package config

import android.content.Context
import app.core.CoreInstanceManager
import app.model.RemoteConfig
import app.model.SdkInstance
import network.ApiManager
import network.RequestSender
import requests.SyncRequest
import utils.currentMillis
import utils.getAuthorizationHandler

/**
 * Syncs the instance's config with the engagement server: the answered config is kept in the
 * key-value store ("remote_config") and becomes the instance's remote config, and the sync time is
 * recorded; a failed request records nothing, so the next app open tries again.
 */
internal class ConfigSyncer {
    fun syncConfig(context: Context, sdkInstance: SdkInstance) {
        val repository = CoreInstanceManager.getRepository(context, sdkInstance)
        val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        val response = RequestSender(sdkInstance, ApiManager(sdkInstance, context.getAuthorizationHandler(sdkInstance)))
            .postSyncRequest(SyncRequest(context.packageName, appVersion, repository.getLastConfigSyncTime()))
        if (!response.isSuccess) {
            sdkInstance.logger.log(1) { "ConfigSyncer syncConfig() : failed, ${response.errorCode}" }
            return
        }
        repository.setConfiguration(response.body!!)
        sdkInstance.remoteConfig = RemoteConfig.fromSyncAnswer(response.body)
        repository.setLastConfigSyncTime(currentMillis())
    }

    /** At the start, the config stored by the last sync becomes the instance's remote config. */
    fun applyStoredConfig(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.remoteConfig = RemoteConfig.fromSyncAnswer(CoreInstanceManager.getRepository(context, sdkInstance).getConfiguration())
    }
}
