package store

import android.content.Context
import app.core.CoreInstanceManager
import app.model.SdkInstance
import listeners.DeleteUserListener

/** Deletes the user's data from the instance's store and tells the listener whether it worked. */
internal class UserStorage(private val sdkInstance: SdkInstance) {
    fun deleteUser(context: Context, listener: DeleteUserListener) {
        val result = runCatching { CoreInstanceManager.getRepository(context, sdkInstance).clearData() }
        result.exceptionOrNull()?.let { t -> sdkInstance.logger.log(1, t) { "Core_UserStorage deleteUser() : " } }
        listener.onResult(result.isSuccess)
    }
}
