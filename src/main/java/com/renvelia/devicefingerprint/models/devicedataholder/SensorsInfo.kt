package com.renvelia.devicefingerprint.models.devicedataholder

/** A section of the device data; it has no fields, so no collector fills it. */
class SensorsInfo
