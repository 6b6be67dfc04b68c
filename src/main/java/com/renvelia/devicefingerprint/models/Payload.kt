package com.renvelia.devicefingerprint.models

/** The risk server's reply body: the encrypted insights. */
class Payload(private val payload: String? = null) {
    fun getPayload(): String? = payload
}
