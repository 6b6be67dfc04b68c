/*
 * Answers location questions for a device fingerprint: permission state, whether location
 * providers and settings are on, and last known, current and reverse-geocoded positions. Every
 * public method wraps its work in try/catch, reports any Throwable to CrashReporter and returns
 * false or null, so callers get a default instead of an exception. The LocationManager and one
 * fused client are created lazily on first use. The suspend queries bound each wait with
 * withTimeoutOrNull(500L), so a slow Play services or geocoder answer becomes null or false.
 * createLocationRequest is shared by the settings check and the fresh-location request, and picks
 * its priority from the fine-location permission.
 */
package com.renvelia.devicefingerprint.datacollectors

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.tasks.await
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Geocoder.GeocodeListener
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import com.renvelia.base.extensions.resumeSafely
import com.renvelia.devicefingerprint.BureauAPIInternal
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationSettingsRequest
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Locale
import kotlin.coroutines.resume

class TestLocationInfoProvider(private val context: Context) {
    /**
     * Fetched only when a provider or enabled-state query first needs it.
     */
    private val locationManager: Lazy<LocationManager> = lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * Used only by getLastKnownLocation; getFreshLocationWithTimeout builds its own client from
     * the application context.
     */
    private val fusedClient: Lazy<FusedLocationProviderClient> = lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * A failing permission check counts as not granted, so an error reads the same as a denial.
     */
    fun hasFineLocationPermission(): Boolean {
        return try {
            BureauAPIInternal.hasPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } catch (t: Throwable) {
            CrashReporter.report(t)
            false
        }
    }

    fun hasCoarseLocationPermission(): Boolean {
        return try {
            BureauAPIInternal.hasPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        } catch (t: Throwable) {
            CrashReporter.report(t)
            false
        }
    }

    /**
     * Also used by isSystemLocationEnabled as a fallback before API 28.
     */
    fun isGpsProviderEnabled(): Boolean {
        return try {
            locationManager.value.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (t: Throwable) {
            CrashReporter.report(t)
            false
        }
    }

    fun isNetworkProviderEnabled(): Boolean {
        return try {
            locationManager.value.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (t: Throwable) {
            CrashReporter.report(t)
            false
        }
    }

    fun isSystemLocationEnabled(): Boolean = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationManager.value.isLocationEnabled
        } else {
            // If the setting can't be read, mode becomes 0, which equals LOCATION_MODE_OFF, so the
            // result then rests on the provider checks alone.
            val mode = try {
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (t: Throwable) {
                CrashReporter.report(t)
                0
            }
            // Location counts as on if the mode is anything but off, or if either provider is
            // enabled; for example, mode off with GPS enabled gives true.
            mode != Settings.Secure.LOCATION_MODE_OFF || isGpsProviderEnabled() || isNetworkProviderEnabled()
        }
    } catch (t: Throwable) {
        CrashReporter.report(t)
        false
    }

    /**
     * Any result other than SUCCESS, such as an update being required, counts as unavailable.
     */
    fun isPlayServicesAvailable(): Boolean = try {
        GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    } catch (t: Throwable) {
        CrashReporter.report(t)
        false
    }

    // Without Play services only the system settings are consulted.
    suspend fun isLocationEnabled(): Boolean = try {
        if (!isPlayServicesAvailable()) {
            isSystemLocationEnabled()
        } else {
            // The settings check runs first, and the system flags are consulted only if it fails
            // or times out.
            isLocationSettingsSatisfied() || isSystemLocationEnabled()
        }
    } catch (t: Throwable) {
        CrashReporter.report(t)
        false
    }

    private suspend fun isLocationSettingsSatisfied(): Boolean = try {
        val client = LocationServices.getSettingsClient(context)
        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(createLocationRequest())
            .setAlwaysShow(false)
        // No response within 500 ms counts as not satisfied.
        withTimeoutOrNull(500L) {
            // Success resumes with a non-null response and failure or cancel resumes with null, so
            // the comparison below is true only on success.
            suspendCancellableCoroutine<LocationSettingsResponse?> { continuation ->
                client.checkLocationSettings(request.build())
                    .addOnSuccessListener { continuation.resumeSafely(it) }
                    .addOnFailureListener { continuation.resumeSafely(null) }
                    .addOnCanceledListener { continuation.resumeSafely(null) }
            }
        } != null
    } catch (t: Throwable) {
        CrashReporter.report(t)
        false
    }

    @SuppressLint("MissingPermission")
    suspend fun getLastKnownLocation(): Location? = try {
        // The result is null both when no cached fix exists and when the task doesn't finish
        // within 500 ms.
        withTimeoutOrNull(500L) {
            val locationTask = fusedClient.value.lastLocation
            // A failed task makes await throw, which the catch below turns into null.
            locationTask.await()
        }
    } catch (t: Throwable) {
        CrashReporter.report(t)
        null
    }

    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(): Location? = try {
        getFreshLocationWithTimeout()
    } catch (t: Throwable) {
        CrashReporter.report(t)
        null
    }

    // Picks the most accurate last known fix over all enabled providers.
    @SuppressLint("MissingPermission")
    fun getBestLastKnownLocation(): Location? = try {
        var bestResult: Location? = null
        val matchingProviders: List<String> = locationManager.value.getProviders(true)
        for (provider in matchingProviders) {
            val location: Location? = locationManager.value.getLastKnownLocation(provider)
            // A smaller accuracy value is a tighter radius; for example, a 30 m network fix loses
            // to an 8 m GPS fix.
            if (location != null && (bestResult == null || (location.accuracy < bestResult.accuracy))) {
                bestResult = location
            }
        }
        bestResult
    } catch (t: Throwable) {
        CrashReporter.report(t)
        null
    }

    @SuppressLint("MissingPermission", "VisibleForTests")
    suspend fun getFreshLocationWithTimeout(): Location? = try {
        // Asks for a single update on the main looper and resumes with the first fix, or with null
        // once availability is reported lost or 500 ms pass.
        withTimeoutOrNull(500L) {
            suspendCancellableCoroutine<Location?> { continuation ->
                val client = LocationServices.getFusedLocationProviderClient(context.applicationContext)
                val callback = object : LocationCallback() {
                    override fun onLocationAvailability(availability: LocationAvailability) {
                        // Both callbacks can fire, and a second resume on the same continuation
                        // throws, so each resume checks isCompleted first.
                        if (!availability.isLocationAvailable && !continuation.isCompleted) {
                            client.removeLocationUpdates(this)
                            continuation.resume(null)
                        }
                    }

                    override fun onLocationResult(result: LocationResult) {
                        // Updates are removed before resuming so that no further callbacks arrive
                        // for this request.
                        client.removeLocationUpdates(this)
                        if (!continuation.isCompleted) {
                            continuation.resume(result.lastLocation)
                        }
                    }
                }
                client.requestLocationUpdates(createLocationRequest(), callback, Looper.getMainLooper())
                // On timeout withTimeoutOrNull cancels this continuation, and this handler
                // unregisters the callback so updates stop.
                continuation.invokeOnCancellation {
                    client.removeLocationUpdates(callback)
                }
            }
        }
    } catch (t: Throwable) {
        CrashReporter.report(t)
        null
    }

    /**
     * numUpdates = 1 with interval 0 asks for one fix as soon as possible, at high accuracy only
     * when fine permission is held.
     */
    private fun createLocationRequest(): LocationRequest {
        return LocationRequest.create().apply {
            priority = if (hasFineLocationPermission()) {
                LocationRequest.PRIORITY_HIGH_ACCURACY
            } else {
                LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            }
            numUpdates = 1
            interval = 0
        }
    }

    @Suppress("DEPRECATION")
    suspend fun getAddressFromLocationSafe(latitude: Double, longitude: Double): Address? = try {
        withTimeoutOrNull(500L) {
            suspendCancellableCoroutine<Address?> { continuation ->
                try {
                    // Locale.ENGLISH fixes the language of the returned address fields whatever
                    // the device locale is.
                    val geocoder = Geocoder(context, Locale.ENGLISH)
                    // Without a geocoder backend the result is null at once, with no thread or
                    // listener started.
                    if (!Geocoder.isPresent()) {
                        continuation.resume(null)
                    } else when {
                        // From API 33 the listener form is used. Older versions use the
                        // synchronous call, which runs on a separate background thread so the
                        // suspend block can time out.
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                            geocoder.getFromLocation(latitude, longitude, 1, object : GeocodeListener {
                                override fun onError(errorMessage: String?) {
                                    continuation.resumeSafely(null)
                                }

                                override fun onGeocode(addresses: MutableList<Address>) {
                                    // Only one result is requested, so the first entry is the
                                    // whole answer.
                                    if (addresses.isNotEmpty()) {
                                        continuation.resumeSafely(addresses[0])
                                    } else {
                                        continuation.resumeSafely(null)
                                    }
                                }
                            })
                        }
                        else -> {
                            // Once started, the thread runs until getFromLocation returns, even
                            // after the 500 ms timeout has already given the caller null.
                            Thread {
                                try {
                                    val addresses = geocoder.getFromLocation(latitude, longitude, 1)
                                    // The list can be null or empty, and firstOrNull turns both
                                    // into null.
                                    continuation.resumeSafely(addresses?.firstOrNull())
                                } catch (t: Throwable) {
                                    CrashReporter.report(t)
                                    continuation.resumeSafely(null)
                                }
                            }.start()
                        }
                    }
                } catch (t: Throwable) {
                    // Covers Geocoder construction and a throwing listener call, such as an
                    // IllegalArgumentException for a latitude outside -90 to 90.
                    CrashReporter.report(t)
                    continuation.resumeSafely(null)
                }
            }
        }
    } catch (t: Throwable) {
        CrashReporter.report(t)
        null
    }
}
