package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Whether the SDK's local storage is encrypted. */
@Serializable
@SerialName("com.moengage.core.config.StorageEncryptionConfig")
data class StorageEncryptionConfig(val isEncryptionEnabled: Boolean) {
    companion object {
        /** Storage is plain unless the caller turns encryption on. */
        fun createDefault() = StorageEncryptionConfig(isEncryptionEnabled = false)
    }
}
