package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents the configuration for what data should be opted out of tracking.
 *
 * @param isCarrierTrackingEnabled Set to `false` if you do not want to track the carrier.
 * @param isDeviceAttributeTrackingEnabled Set to `false` if you do not want to track the device
 * attributes.
 * @param optOutActivities Activity class names for which screens should not be tracked.
 */
@Serializable
@SerialName("com.moengage.core.config.TrackingOptOutConfig")
class TrackingOptOutConfig(
    val isCarrierTrackingEnabled: Boolean,
    val isDeviceAttributeTrackingEnabled: Boolean,
    val optOutActivities: List<String>,
    val screenNameTrackingConfig: ScreenNameTrackingConfig
) {

    // Activity names opted out of tracking, including the internal permission activities.
    val optedOutActivityNames: MutableSet<String> = mutableSetOf()

    /**
     * Permission activity names are always merged in, so this set is never empty, even when
     * optOutActivities is. Duplicates across both sources collapse into one entry.
     */
    init {
        optedOutActivityNames.addAll(optOutActivities)
        optedOutActivityNames.addAll(permissionActivityNames)
    }

    /**
     * Callers who omit the screen name config get the default one.
     */
    constructor(
        isCarrierTrackingEnabled: Boolean,
        isDeviceAttributeTrackingEnabled: Boolean,
        optOutActivities: List<String>
    ) : this(
        isCarrierTrackingEnabled,
        isDeviceAttributeTrackingEnabled,
        optOutActivities,
        ScreenNameTrackingConfig.createDefault()
    )

    companion object {
        fun createDefault(): TrackingOptOutConfig {
            return TrackingOptOutConfig(
                isCarrierTrackingEnabled = true,
                isDeviceAttributeTrackingEnabled = true,
                optOutActivities = defaultOptOutActivities(),
                screenNameTrackingConfig = ScreenNameTrackingConfig.createDefault()
            )
        }
    }

    /**
     * Equality uses the constructor values, not optedOutActivityNames. That set is derived and
     * mutable, so later changes to it do not affect equality or the hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackingOptOutConfig) return false

        if (isCarrierTrackingEnabled != other.isCarrierTrackingEnabled) return false
        if (isDeviceAttributeTrackingEnabled != other.isDeviceAttributeTrackingEnabled) return false
        // List comparison is order-sensitive, so the same activities in a different order make two
        // configs unequal.
        if (optOutActivities != other.optOutActivities) return false
        if (screenNameTrackingConfig != other.screenNameTrackingConfig) return false

        return true
    }

    /**
     * The hash uses the same four fields as equals, which keeps the two consistent.
     */
    override fun hashCode(): Int {
        var result = isCarrierTrackingEnabled.hashCode()
        result = 31 * result + isDeviceAttributeTrackingEnabled.hashCode()
        result = 31 * result + optOutActivities.hashCode()
        result = 31 * result + screenNameTrackingConfig.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrackingOptOutConfig(isCarrierTrackingEnabled=$isCarrierTrackingEnabled, " +
            "isDeviceAttributeTrackingEnabled=$isDeviceAttributeTrackingEnabled, " +
            "optOutActivities=$optOutActivities, " +
            "screenNameTrackingConfig=$screenNameTrackingConfig)"
    }
}
