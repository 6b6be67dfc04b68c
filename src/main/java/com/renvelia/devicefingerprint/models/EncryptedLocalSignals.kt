package com.renvelia.devicefingerprint.models

/** The local-signals body: the encrypted signals and the RSA-encrypted keys that open them. */
data class EncryptedLocalSignals(
    val encryptedLocalSignals: String,
    val encryptedDeviceDataKey: String,
    val encryptedDeviceKey: String,
)
