package app.model

import app.logging.Logger
import config.StorageSecurityConfig
import org.json.JSONObject
import task.TaskHandler

/**
 * One SDK instance: its id and data centre, its storage security and remote settings, the shared
 * logger and the task handler that runs its work.
 */
class SdkInstance(
    val instanceInfo: InstanceMeta,
    val storageSecurityConfig: StorageSecurityConfig = StorageSecurityConfig.createDefault(),
    /** The engagement server's config, from the store at the start and after each sync. */
    @Volatile var remoteConfig: RemoteConfig = RemoteConfig(),
    val initConfig: InitConfig = InitConfig()
) {
    val logger: Logger = Logger.getInstance()

    private val taskHandler = TaskHandler(this)

    fun getTaskHandler(): TaskHandler = taskHandler

    /** The instance's identity as reports carry it. */
    fun getSdkMeta(): Map<String, Any?> = mapOf("instance_id" to instanceInfo.instanceId, "data_center" to instanceInfo.dataCenter)
}

/** The instance id is the app id the instance was created for. */
class InstanceMeta(val instanceId: String, val dataCenter: String)

class RemoteConfig(val dataRetention: DataRetentionConfig = DataRetentionConfig(), val pushConfig: PushConfig = PushConfig()) {
    companion object {
        /**
         * The config of a stored sync answer (`{"config": {"data_retention": {"synced_crash_expiry"},
         * "push": {"large_template_enabled"}}}`); what it leaves out keeps its default.
         */
        fun fromSyncAnswer(text: String?): RemoteConfig {
            val config = text?.let { JSONObject(it).optJSONObject("config") } ?: return RemoteConfig()
            val expiry = DataRetentionConfig().syncedCrashExpiry
            return RemoteConfig(
                DataRetentionConfig(config.optJSONObject("data_retention")?.optLong("synced_crash_expiry", expiry) ?: expiry),
                PushConfig(config.optJSONObject("push")?.optBoolean("large_template_enabled") ?: false)
            )
        }
    }
}

/** Whether rich-push templates may use their large layouts. */
class PushConfig(val isLargeTemplateEnabled: Boolean = false)

/** What the app initialised the instance with: for push, the notification icons. */
class InitConfig(val push: PushInitConfig = PushInitConfig())

class PushInitConfig(val meta: NotificationMeta = NotificationMeta(0, 0))

class NotificationMeta(val smallIcon: Int, val largeIcon: Int)

/** How long synced crashes are kept, in milliseconds. */
class DataRetentionConfig(val syncedCrashExpiry: Long = 7 * 24 * 60 * 60 * 1000L)
