package com.renvelia.devicefingerprint.models.devicedataholder

/** A section of the device data that the collectors fill. */
class SensorsInfo
