package com.renvelia.devicefingerprint.models

/** Receives the encrypted payload before it is sent. */
interface PayLoadCallback {
    fun onResult(payload: String)
}
