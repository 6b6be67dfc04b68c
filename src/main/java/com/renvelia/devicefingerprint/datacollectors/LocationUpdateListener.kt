package com.renvelia.devicefingerprint.datacollectors

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

/**
 * Any fix only serves to end a one-shot request; the location itself is not kept.
 */
internal class LocationUpdateListener(
    private val provider: LocationInfoProvider,
    private val stopOnFirstUpdate: Boolean
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        if (stopOnFirstUpdate) {
            // Releases one request count. Extra fixes that arrive before removal hit the zero
            // clamp in stopLocationUpdates.
            provider.stopLocationUpdates()
        }
    }

    override fun onProviderDisabled(provider: String) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {}

}
