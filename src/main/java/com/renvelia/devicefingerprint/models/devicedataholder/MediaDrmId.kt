package com.renvelia.devicefingerprint.models.devicedataholder

/** The hashed Widevine device id. */
data class MediaDrmId(val id_: String?)
