package com.renvelia.devicefingerprint.datacollectors

import android.location.Address
import android.location.Geocoder
import androidx.annotation.RequiresApi
import com.renvelia.base.extensions.resumeSafely
import kotlinx.coroutines.CancellableContinuation

/**
 * Bridges the API 33 geocoder callback to a coroutine. Both callbacks resume it, so an error never
 * leaves the caller waiting.
 */
@RequiresApi(33)
internal class GeocodeListenerAdapter(
    private val continuation: CancellableContinuation<Address?>
) : Geocoder.GeocodeListener {

    override fun onGeocode(addresses: MutableList<Address>) {
        if (addresses.isNotEmpty()) {
            // Only the first address is used, matching the one-result request.
            continuation.resumeSafely(addresses[0])
        } else {
            continuation.resumeSafely(null)
        }
    }

    override fun onError(errorMessage: String?) {
        continuation.resumeSafely(null)
    }

}
