package data

import adapter.DbAdapter
import android.content.Context
import app.model.SdkInstance
import database.DataAccessor
import database.DatabaseHelper
import database.PreferenceStore

/**
 * One data accessor per instance id and storage kind: an instance with storage encryption on gets
 * its own database and preferences, apart from the unencrypted ones.
 */
object StorageProvider {
    private val accessors = HashMap<String, DataAccessor>()

    fun getDataAccessor(context: Context, sdkInstance: SdkInstance): DataAccessor = synchronized(accessors) {
        val encrypted = sdkInstance.storageSecurityConfig.storageEncryptionConfig.isEncryptionEnabled
        val name = (if (encrypted) "moe_encrypted_" else "moe_") + sdkInstance.instanceInfo.instanceId
        accessors.getOrPut(name) {
            DataAccessor(
                PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE)),
                DbAdapter(DatabaseHelper(context, "$name.db"))
            )
        }
    }
}
