package app.core

import app.model.SdkInstance

/** The SDK instances by app id, and the default one. */
object SdkInstanceRegistry {
    private val instances = LinkedHashMap<String, SdkInstance>()

    @Volatile
    private var defaultInstance: SdkInstance? = null

    fun addInstance(sdkInstance: SdkInstance, isDefault: Boolean) = synchronized(instances) {
        instances[sdkInstance.instanceInfo.instanceId] = sdkInstance
        if (isDefault) defaultInstance = sdkInstance
    }

    fun getDefaultInstance(): SdkInstance? = defaultInstance

    fun getInstance(appId: String): SdkInstance? = synchronized(instances) { instances[appId] }

    /** The instance of [appId], or the default one when no app id is given. */
    fun getInstanceOrDefault(appId: String?): SdkInstance? = if (appId == null) defaultInstance else getInstance(appId)
}
