/*
 * Holds one serializable flag turning user registration on or off, with equality, hashing and text
 * form derived only from that flag.
 */
package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents the configuration for user registration.
 *
 * @param isRegistrationEnabled Set to `true` to enable user registration.
 */
@Serializable
@SerialName("com.moengage.core.config.UserRegistrationConfig")
class UserRegistrationConfig(val isRegistrationEnabled: Boolean) {

    companion object {
        /**
         * Registration stays disabled unless a caller builds the config with true explicitly.
         */
        fun createDefault() = UserRegistrationConfig(isRegistrationEnabled = false)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserRegistrationConfig) return false

        // Instances with the same flag are equal, matching the flag-only hashCode below.
        return isRegistrationEnabled == other.isRegistrationEnabled
    }

    override fun hashCode(): Int {
        return isRegistrationEnabled.hashCode()
    }

    override fun toString(): String {
        return "UserRegistrationConfig(isRegistrationEnabled=$isRegistrationEnabled)"
    }
}
