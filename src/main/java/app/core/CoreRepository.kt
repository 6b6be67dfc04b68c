package app.core

import android.content.Context
import app.model.SdkInstance
import app.storage.LocalRepository
import remote.AuthorizationHandler
import utils.getAuthorizationHandler

/** The core's data that other modules read: the local store, the user's ids and push tokens. */
internal object CoreRepository {
    fun getLocalRepository(context: Context, sdkInstance: SdkInstance): LocalRepository =
        CoreInstanceManager.getRepository(context, sdkInstance)

    /** The identities the app gave with identifyUser. */
    fun getUserIdentities(context: Context, sdkInstance: SdkInstance): Map<String, String> =
        getLocalRepository(context, sdkInstance).getIdentityMap() ?: emptyMap()

    /** The user's unique id, when the app set one. */
    fun getUserUid(context: Context, sdkInstance: SdkInstance): String? = getLocalRepository(context, sdkInstance).getUniqueId()

    /** The push tokens by service. */
    fun getPushTokenData(context: Context, sdkInstance: SdkInstance): Map<String, String> =
        getLocalRepository(context, sdkInstance).getPushTokens().tokens

    /** The authorisation the instance's requests go out with; an ApiManager is built over it. */
    fun getNetworkService(context: Context, sdkInstance: SdkInstance): AuthorizationHandler =
        context.getAuthorizationHandler(sdkInstance)
}
