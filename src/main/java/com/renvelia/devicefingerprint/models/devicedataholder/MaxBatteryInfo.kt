package com.renvelia.devicefingerprint.models.devicedataholder

/**
 * The private constructor means instances come only from toMaxBatteryInfo.
 */
class MaxBatteryInfo private constructor(
    var batteryHealth_: String? = null,
    var isCharging_: Boolean? = null
) : BatteryInfo() {

    companion object {
        // Builds a MaxBatteryInfo that carries over the battery capacity of the receiver.
        fun BatteryInfo.toMaxBatteryInfo(
            batteryHealth_: String? = null,
            isCharging_: Boolean? = null
        ): MaxBatteryInfo {
            return MaxBatteryInfo(batteryHealth_, isCharging_).also {
                // Capacity is not a constructor parameter, so it is copied after construction;
                // `this` is the source BatteryInfo, not the new object.
                it.batteryCapacity_ = this.batteryCapacity_
            }
        }
    }
}
