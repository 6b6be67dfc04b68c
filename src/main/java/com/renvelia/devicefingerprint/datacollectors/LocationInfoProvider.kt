package com.renvelia.devicefingerprint.datacollectors

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import com.renvelia.base.extensions.resumeSafely
import com.renvelia.devicefingerprint.BureauAPIInternal
import com.renvelia.devicefingerprint.tools.report
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

internal class LocationInfoProvider(
    private val context: Context
) {

    private val locationManager by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    private val requestCount = AtomicInteger(0)

    private var locationListener: LocationListener? = null

    private val lock = Object()

    /**
     * Picks the cached fix with the smallest accuracy radius among enabled providers: 12 m beats
     * 40 m, and a tie keeps the earlier provider. Returns null when no provider has a cached fix.
     */
    @SuppressLint("MissingPermission")
    fun getLastKnownLocation3(): Location? {
        return try {
            var bestResult: Location? = null
            val providers = locationManager.getProviders(true)
            providers.forEach { provider ->
                locationManager.getLastKnownLocation(provider)?.let { location ->
                    if (bestResult == null || location.accuracy < bestResult!!.accuracy) {
                        bestResult = location
                    }
                }
            }
            bestResult
        } catch (t: Throwable) {
            t.report()
            null
        }
    }

    fun hasCoarseLocationPermission(): Boolean {
        return try {
            BureauAPIInternal.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        } catch (t: Throwable) {
            t.report()
            false
        }
    }

    fun hasFineLocationPermission(): Boolean {
        return try {
            BureauAPIInternal.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        } catch (t: Throwable) {
            t.report()
            false
        }
    }

    /**
     * Reference-counted: each call must be matched by one stopLocationUpdates. Only the first
     * caller's stopOnFirstUpdate takes effect, because later calls register nothing.
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates(stopOnFirstUpdate: Boolean) {
        synchronized(lock) {
            // Only the first active request registers a listener; later ones just count up.
            if (requestCount.incrementAndGet() <= 1) {
                try {
                    LocationUpdateListener(this, stopOnFirstUpdate).also {
                        locationListener = it
                        try {
                            // GPS only, at most every 2000 ms and 1 m of movement, with callbacks
                            // on the main looper.
                            locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                2_000,
                                1f,
                                it,
                                Looper.getMainLooper()
                            )
                        } catch (t: Throwable) {
                            // If registration fails, the count stays raised, so a matching stop is
                            // still needed to bring it back to zero.
                            t.report()
                        }
                    }
                } catch (t: Throwable) {
                    t.report()
                }
            }
        }
    }

    /**
     * An extra stop is clamped so the count never goes below zero.
     */
    fun stopLocationUpdates() {
        synchronized(lock) {
            if (requestCount.decrementAndGet() < 0) {
                requestCount.set(0)
            }
        }
        synchronized(lock) {
            try {
                // The listener is removed only once every started request has been stopped.
                if (requestCount.get() == 0) {
                    locationListener?.let { locationManager.removeUpdates(it) }
                    locationListener = null
                }
            } catch (t: Throwable) {
                t.report()
            }
        }
    }

    fun isGpsProviderEnabled(): Boolean {
        return try {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (t: Throwable) {
            t.report()
            false
        }
    }

    fun isNetworkProviderEnabled(): Boolean {
        return try {
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (t: Throwable) {
            t.report()
            false
        }
    }

    /**
     * From API 28 this reads the platform switch directly. Earlier versions check LOCATION_MODE
     * and treat a failed read as off. Either GPS or network being enabled then still counts as on.
     */
    fun isLocationEnabled3(): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                locationManager.isLocationEnabled
            } else {
                @Suppress("DEPRECATION")
                val mode = try {
                    Settings.Secure.getInt(
                        context.contentResolver,
                        Settings.Secure.LOCATION_MODE
                    )
                } catch (t: Throwable) {
                    t.report()
                    Settings.Secure.LOCATION_MODE_OFF
                }
                mode != Settings.Secure.LOCATION_MODE_OFF ||
                        isGpsProviderEnabled() || isNetworkProviderEnabled()
            }
        } catch (t: Throwable) {
            t.report()
            false
        }
    }

    /**
     * Failures yield false, so as shown this never returns null.
     */
    fun isLocationEnabledOrNull(): Boolean? {
        return try {
            isLocationEnabled3()
        } catch (t: Throwable) {
            t.report()
            false
        }
    }

    /**
     * Returns the first English-locale address for the point, or null on timeout, missing
     * geocoder, empty result or any error.
     */
    suspend fun getAddressFromLocationSafe(lat: Double, lng: Double): Address? {
        return try {
            // The reverse lookup is given at most 500 ms.
            withTimeoutOrNull(500L) {
                suspendCancellableCoroutine<Address?> { continuation ->
                    try {
                        val getAddressWithCurrentLocaleLambda: (cont: CancellableContinuation<Address?>) -> Unit =
                            { continuation ->
                                val geocoder = Geocoder(context, Locale.ENGLISH)
                                if (Geocoder.isPresent()) {
                                    // From API 33 the lookup is asynchronous and completes through
                                    // GeocodeListenerAdapter.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        geocoder.getFromLocation(
                                            lat,
                                            lng,
                                            1,
                                            GeocodeListenerAdapter(continuation)
                                        )
                                    } else Thread {
                                        @Suppress("DEPRECATION")
                                        try {
                                            // Below API 33 this call blocks, so it runs on a
                                            // thread of its own and the 500 ms limit applies.
                                            val addressList = geocoder.getFromLocation(lat, lng, 1)
                                            continuation.resumeSafely(addressList?.firstOrNull())
                                        } catch (t: Throwable) {
                                            t.report()
                                            continuation.resumeSafely(null)
                                        }
                                    }.start()
                                } else {
                                    continuation.resumeSafely(null)
                                }
                            }

                        getAddressWithCurrentLocaleLambda(continuation)
                    } catch (t: Throwable) {
                        t.report()
                        continuation.resumeSafely(null)
                    }
                }
            }
        } catch (t: Throwable) {
            t.report()
            null
        }
    }

}
