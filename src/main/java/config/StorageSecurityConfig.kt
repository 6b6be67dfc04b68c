/*
 * Wraps one StorageEncryptionConfig as a serializable setting; equality, hashing and text form all
 * delegate to that field, so two instances are equal exactly when their encryption configs are.
 */
package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the serialized type name, independent of this class's package.
 */
@Serializable
@SerialName("com.moengage.core.config.StorageSecurityConfig")
class StorageSecurityConfig(val storageEncryptionConfig: StorageEncryptionConfig) {

    companion object {
        fun createDefault() = StorageSecurityConfig(storageEncryptionConfig = StorageEncryptionConfig.createDefault())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StorageSecurityConfig) return false

        if (storageEncryptionConfig != other.storageEncryptionConfig) return false

        return true
    }

    override fun hashCode(): Int {
        return storageEncryptionConfig.hashCode()
    }

    override fun toString(): String {
        return "StorageSecurityConfig(storageEncryptionConfig=$storageEncryptionConfig)"
    }
}
