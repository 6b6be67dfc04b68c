/*
 * Asks Play services whether the current location settings satisfy the request the builder
 * describes, suspending until the task completes.
 */
package com.renvelia.devicefingerprint.datacollectors

import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import kotlinx.coroutines.tasks.await

class LocationSettingsContinuation(
    private val settingsClient: SettingsClient,
    private val builder: LocationSettingsRequest.Builder
) {
    suspend operator fun invoke(): LocationSettingsResponse {
        val task = settingsClient.checkLocationSettings(builder.build())
        // await resumes with the response, or throws the task's exception when the settings check
        // fails.
        return task.await()
    }
}
