package app.model

import app.logging.Logger
import config.StorageSecurityConfig
import task.TaskHandler

/**
 * One SDK instance: its id and data centre, its storage security and remote settings, the shared
 * logger and the task handler that runs its work.
 */
class SdkInstance(
    val instanceInfo: InstanceMeta,
    val storageSecurityConfig: StorageSecurityConfig = StorageSecurityConfig.createDefault(),
    val remoteConfig: RemoteConfig = RemoteConfig(),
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

class RemoteConfig(val dataRetention: DataRetentionConfig = DataRetentionConfig(), val pushConfig: PushConfig = PushConfig())

/** Whether rich-push templates may use their large layouts. */
class PushConfig(val isLargeTemplateEnabled: Boolean = false)

/** What the app initialised the instance with: for push, the notification icons. */
class InitConfig(val push: PushInitConfig = PushInitConfig())

class PushInitConfig(val meta: NotificationMeta = NotificationMeta(0, 0))

class NotificationMeta(val smallIcon: Int, val largeIcon: Int)

/** How long synced crashes are kept, in milliseconds. */
class DataRetentionConfig(val syncedCrashExpiry: Long = 7 * 24 * 60 * 60 * 1000L)
