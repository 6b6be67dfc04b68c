package com.renvelia.devicefingerprint.datacollectors

import android.content.ContentResolver

/**
 * Holds whether location is to be collected for the next submit; requestDeviceData turns it on
 * before each submit.
 */
class LocationCollector(private val contentResolver: ContentResolver) {
    @Volatile
    var status: Boolean = false
        private set

    fun updateStatus(status: Boolean) {
        this.status = status
    }
}
