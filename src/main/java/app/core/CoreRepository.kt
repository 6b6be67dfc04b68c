package app.core

import android.content.Context
import app.model.SdkInstance
import app.storage.LocalRepository
import remote.AuthorizationHandler
import utils.getAuthorizationHandler
import java.util.UUID

/** What other modules (in-app) read from the core for an instance: its stores and the user's ids. */
internal object CoreRepository {
    fun getLocalRepository(context: Context, sdkInstance: SdkInstance): LocalRepository =
        CoreInstanceManager.getRepository(context, sdkInstance)

    /** The authorisation the instance's requests go out with; an ApiManager is built over it. */
    fun getNetworkService(context: Context, sdkInstance: SdkInstance): AuthorizationHandler =
        context.getAuthorizationHandler(sdkInstance)

    /** The user's identities: the unique id, when one is set. */
    fun getUserIdentities(context: Context, sdkInstance: SdkInstance): Map<String, String> =
        getLocalRepository(context, sdkInstance).getUniqueId()?.let { mapOf("moe_unique_id" to it) } ?: emptyMap()

    /** The id of this app install's user, made on the first call and kept until the user is deleted. */
    fun getUserUid(context: Context, sdkInstance: SdkInstance): String {
        val store = getLocalRepository(context, sdkInstance).keyValueStore
        return store.get("user_uid")?.value ?: UUID.randomUUID().toString().also { store.put("user_uid", it) }
    }

    /** The push tokens stored for the instance by service ("push_token_<service>"), none until a push module saves one. */
    fun getPushTokenData(context: Context, sdkInstance: SdkInstance): Map<String, String> {
        val store = getLocalRepository(context, sdkInstance).keyValueStore
        return listOf("fcm", "hms").mapNotNull { service -> store.get("push_token_$service")?.value?.let { service to it } }.toMap()
    }
}
