package com.renvelia.devicefingerprint.models.devicedataholder

/** The Bureau client section of the device metadata. */
class ClientInfo
