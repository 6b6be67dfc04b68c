/*
 * Runs and reports device-integrity monitors: VPN state, mock GPS, debugger and hooking,
 * development settings, ADB and app cloning. registerDataMonitoring first stores the check mode,
 * then registers a VPN network callback and starts one coroutine job per monitor through the
 * injected launcher, cancelling any earlier job of the same kind first. Each monitor publishes
 * Boolean results on its own replaying shared flow. In INSTANT mode each monitor produces a single
 * snapshot and then unregisters or cancels itself, while CONTINUOUS mode keeps polling every
 * intervalMillis. stopMonitoring tears all of it down, and reportSuspiciousSignals offers a
 * synchronous, callback-based one-shot check.
 */
package com.renvelia.devicefingerprint

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import kotlinx.coroutines.flow.MutableSharedFlow

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import com.renvelia.devicefingerprint.datacollectors.AdbCollector
import com.renvelia.devicefingerprint.datacollectors.BootloaderChecker
import com.renvelia.devicefingerprint.datacollectors.NetworkCollector
import com.renvelia.devicefingerprint.datacollectors.DebugAndRootChecker
import com.renvelia.devicefingerprint.datacollectors.LocationInfoProvider
import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.models.SuspiciousSignalCheckMode
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.tools.NDKMappers
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher

import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release` as Deobfuscator

class DataMonitoring internal constructor(
    private val context: Context,
    private val launcher: IOCoroutineDispatcher,
    private val signalCollector: NetworkCollector,
    internal val adbCollector: AdbCollector,
    private val deviceStateCollector: DebugAndRootChecker,
    private val ndkMappers: NDKMappers,
    internal val signalStore: DataMapper,
    internal val continuousHandler: LocationInfoProvider
) {
    /**
     * Each monitor keeps its own Job handle so that a later registration or stop can cancel
     * exactly that loop before replacing it.
     */
    var networkJob: Job? = null
    private var vpnCheckJob: Job? = null
    private var bootloaderJob: Job? = null
    private var adbEnabledJob: Job? = null
    private var cloningJob: Job? = null
    var vpnCallback: ConnectivityManager.NetworkCallback? = null
    var connectivityManager: ConnectivityManager =
        context.getSystemService(Deobfuscator.getString(-6847474632715117326L)) as ConnectivityManager
    /**
     * Stays INSTANT until registerDataMonitoring sets it, and every isContinuousMode check in this
     * class reads it.
     */
    var checkMode: SuspiciousSignalCheckMode = SuspiciousSignalCheckMode.INSTANT

    /**
     * replay = 1 means a collector that subscribes late still gets the most recent state at once,
     * not only later changes.
     */
    val vpnFlow = MutableSharedFlow<Boolean>(replay = 1)
    val mockGpsFlow = MutableSharedFlow<Boolean>(replay = 1)
    val debuggerFlow = MutableSharedFlow<Boolean>(replay = 1)
    val developmentSettingsFlow = MutableSharedFlow<Boolean>(replay = 1)
    val developerModeFlow = MutableSharedFlow<Boolean>(replay = 1)
    val adbFlow = MutableSharedFlow<Boolean>(replay = 1)
    val hookingFlow = MutableSharedFlow<Boolean>(replay = 1)

    suspend fun registerDataMonitoring(mode: SuspiciousSignalCheckMode, intervalMillis: Long) {
        checkMode = mode
        registerRealTimeVpnCallback()

        // real time mock gps monitoring.
        networkJob?.cancel()
        // checkMode already holds the new mode here, so location updates are stopped only when the
        // new registration is continuous, just before the mock-GPS job is restarted.
        if (this.isContinuousMode()) {
            continuousHandler.stopLocationUpdates()
        }
        // The first lambda receives any error thrown by the mock-GPS loop and passes it to a
        // RealTimeMockGpsErrorHandler built on this instance, while the other jobs are launched
        // without a handler.
        networkJob = launcher.launch(
            { RealTimeMockGpsErrorHandler(this@DataMonitoring).onErrorCrash(it) },
            { runRealTimeMockGps(intervalMillis) }
        )

        // real time hooking/debugger attachment monitoring.
        vpnCheckJob?.cancel()
        vpnCheckJob = launcher.launch(null) { runRealTimeDebugger(intervalMillis) }

        // real time bootloader/developer settings monitoring.
        bootloaderJob?.cancel()
        bootloaderJob = launcher.launch(null) { runDevelopmentSettingsMonitor(intervalMillis) }

        // real time adb monitoring.
        adbEnabledJob?.cancel()
        adbEnabledJob = launcher.launch(null, {
            while (isActive) {
                // The development setting is compared to a fixed string, and the match result
                // becomes the developer-mode value, so any other value, including an unreadable
                // one, is emitted as false.
                var adbState = adbCollector.getDevelopmentSettingValue() == Deobfuscator.getString(-6847462001216299790L)
                developerModeFlow.emit(adbState)
                adbState = adbCollector.isAdbEnabled()
                adbFlow.emit(adbState)

                // In instant mode the job cancels itself after one pass and leaves the loop (the job
                // may start before its field is set), so the two flows each get exactly one value.
                if (!isContinuousMode()) { cancelAdbEnabledJob(); break }
                // In continuous mode the loop waits intervalMillis between passes, and cancelling
                // the job during this delay ends the loop.
                delay(intervalMillis)
            }
        })

        cloningJob?.cancel()
        cloningJob = launcher.launch(null) { runRealtimeHookingDetection(intervalMillis) }
    }

    internal fun cancelVpnCheckJob() {
        vpnCheckJob?.cancel()
    }

    internal fun cancelBootloaderJob() {
        bootloaderJob?.cancel()
    }

    internal fun cancelCloningJob() {
        cloningJob?.cancel()
    }

    internal fun cancelNetworkJob() {
        networkJob?.cancel()
        // Location updates are stopped only in continuous mode, and this uses whatever checkMode
        // is current at the time of the call.
        if (this.isContinuousMode()) {
            continuousHandler.stopLocationUpdates()
        }
    }

    private fun unregisterIfNotContinuous() {
        unregisterVpnCallback()
    }

    private fun cancelAdbEnabledJob() {
        adbEnabledJob?.cancel()
    }

    fun isRooted(): Boolean {
        return deviceStateCollector.isDeviceRooted()
    }

    fun stopMonitoring() {
        // unregister vpn callback, if it registered
        // cancel network job
        unregisterVpnCallback()
        // The VPN callback is unregistered before the jobs are cancelled, so no new VPN emission
        // is launched once teardown begins, and checkMode itself is left unchanged.
        cancelNetworkJob()

        cancelVpnCheckJob()
        cancelBootloaderJob()
        cancelAdbEnabledJob()
        cancelCloningJob()
    }

    /**
     * If unregisterNetworkCallback throws, the error is reported and the field keeps its callback,
     * because the assignment that clears it is skipped.
     */
    fun unregisterVpnCallback() {
        try {
            vpnCallback?.let {
                connectivityManager.unregisterNetworkCallback(it)
            }
            vpnCallback = null
        } catch (e: Throwable) {
            CrashReporter.report(e)
        }
    }

    @SuppressLint("MissingPermission")
    suspend fun registerRealTimeVpnCallback() {
        // Removing any earlier callback first keeps at most one VPN callback registered with the
        // connectivity manager.
        unregisterVpnCallback()
        // Register VPN connection monitoring
        vpnCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                launcher.launch {
                    vpnFlow.emit(true)
                    // Emission runs in a launched coroutine because the callback methods are not
                    // suspending, and in instant mode the first event also unregisters the
                    // callback.
                    if (!isContinuousMode()) unregisterIfNotContinuous()
                }
            }

            override fun onLost(network: Network) {
                launcher.launch {
                    vpnFlow.emit(false)
                    if (!isContinuousMode()) unregisterIfNotContinuous()
                }
            }
        }

        // Default network requests carry NOT_VPN, so removing it is what lets this VPN-transport
        // request match VPN networks at all.
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()

        connectivityManager.registerNetworkCallback(request, vpnCallback!!)

        // The current VPN state is emitted right away, so vpnFlow has a value even if the callback
        // never fires.
        val activeNetwork = signalCollector.isVpnConnected()

        if (!activeNetwork) {
            vpnFlow.emit(false)
        } else {
            vpnFlow.emit(true)
        }

        // In instant mode the callback is removed straight after the snapshot, leaving only events
        // that were already dispatched to emit.
        if (!isContinuousMode()) unregisterVpnCallback()
    }

    /**
     * Runs synchronously on the caller's thread and calls the callback only for positive findings,
     * always with true, so a clean device produces no calls at all.
     */
    fun reportSuspiciousSignals(callback: SuspiciousSignalCallback) {
        if (deviceStateCollector.isDeviceRooted()) {
            callback.onDeviceRooted(true)
        }

        if (BootloaderChecker.isBootloaderUnlocked()) {
            callback.onBootLoaderUnlocked(true)
        }

        if (deviceStateCollector.isAppDebuggable()) {
            callback.onPackageDebuggable(true)
        }

        if (isAppCloned()) {
            callback.onAppCloningDetected(true)
        }
    }

    fun isAppCloned(): Boolean {
        val filesDirectoryPath = context.filesDir.absolutePath
        // An empty files path skips every check, and the method returns false.
        if (!filesDirectoryPath.isNullOrEmpty()) {
            for (containsString in arrayOf(
                Deobfuscator.getString(-6847475397219296014L), Deobfuscator.getString(-6847475422989099790L), Deobfuscator.getString(
                    -6847475461643805454L), Deobfuscator.getString(-6847475483118641934L), Deobfuscator.getString(-6847475508888445710L)
            )) {
                if (filesDirectoryPath.contains(containsString)) {
                    return true
                }
            }

            // The preset value is used only when ndkMappers.getApplicationId throws, and that
            // error is reported rather than propagated.
            var applicationId = Deobfuscator.getString(-6847475590492824334L)

            try {
                applicationId = ndkMappers.getApplicationId()
            } catch (error: Throwable) {
                CrashReporter.report(error)
            }

            // The files directory of a non-cloned app is one of the standard per-package paths.
            return if (!mapOf(
                    "/data/user/0/" + applicationId + "/files" to true,
                    "/data/data/" + applicationId + "/files" to true
                ).containsKey(filesDirectoryPath)) {
                true
            } else {
                false
            }
        }
        return false
    }

    fun isDebuggable(): Boolean {
        return deviceStateCollector.isAppDebuggable()
    }

    fun isBootloaderUnlocked(): Boolean {
        return BootloaderChecker.isBootloaderUnlocked()
    }

    fun isContinuousMode(): Boolean {
        return checkMode == SuspiciousSignalCheckMode.CONTINUOUS
    }
}
