package com.renvelia.devicefingerprint.models

/** The submit body: the AES-encrypted device data and its RSA-encrypted key and IV. */
data class EncryptedDeviceData(val payload: String, val eaKey: String, val eaIV: String)
