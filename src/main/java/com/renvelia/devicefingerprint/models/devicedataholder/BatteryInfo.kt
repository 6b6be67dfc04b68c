package com.renvelia.devicefingerprint.models.devicedataholder

/** Battery section of the device data. */
open class BatteryInfo(var batteryCapacity_: Double? = null)
