/*
 * Lists screen names left out of screen tracking; the serial name fixes the type name used when it
 * is serialized.
 */
package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Screen names that are not tracked. */
@Serializable
@SerialName("com.moengage.core.config.ScreenNameTrackingConfig")
data class ScreenNameTrackingConfig(val optedOutScreenNames: Set<String>) {
    companion object {
        /**
         * An empty set tracks every screen.
         */
        fun createDefault() = ScreenNameTrackingConfig(optedOutScreenNames = emptySet())
    }
}
