/*
 * collectDeviceData puts each collector call inside read, which reports and swallows errors, so
 * one failing source leaves only its own fields empty. The DRM id and adb getters catch their own
 * errors and return null or the caller's default. packageManagerInfo guards each part separately.
 * The app set id, location, installer, advertising id and hooking checks have no catch, so their
 * exceptions reach the caller.
 */
package com.renvelia.devicefingerprint

import android.content.Context
import com.renvelia.base.AppInfo
import com.renvelia.devicefingerprint.analytics.EventLogger
import com.renvelia.devicefingerprint.datacollectors.AdbCollector
import com.renvelia.devicefingerprint.datacollectors.AdvertisingIdProvider
import com.renvelia.devicefingerprint.datacollectors.AndroidIdProvider
import com.renvelia.devicefingerprint.datacollectors.AppSetIdProvider
import com.renvelia.devicefingerprint.datacollectors.AudioModeCollector
import com.renvelia.devicefingerprint.datacollectors.CameraInfoSource
import com.renvelia.devicefingerprint.datacollectors.CountSource
import com.renvelia.devicefingerprint.datacollectors.DebugAndRootChecker
import com.renvelia.devicefingerprint.datacollectors.DeviceAdminChecker
import com.renvelia.devicefingerprint.datacollectors.DeviceInfoSource
import com.renvelia.devicefingerprint.datacollectors.DeviceStateSource
import com.renvelia.devicefingerprint.datacollectors.DisplayInfoProvider
import com.renvelia.devicefingerprint.datacollectors.DrmIdProvider
import com.renvelia.devicefingerprint.datacollectors.EncryptedIdCollector
import com.renvelia.devicefingerprint.datacollectors.EnvironmentChecker
import com.renvelia.devicefingerprint.datacollectors.FeatureCheck
import com.renvelia.devicefingerprint.datacollectors.FileSystemCollector
import com.renvelia.devicefingerprint.datacollectors.FingerprintSignalCollector
import com.renvelia.devicefingerprint.datacollectors.HasFeature
import com.renvelia.devicefingerprint.datacollectors.HookDetector
import com.renvelia.devicefingerprint.datacollectors.InstalledAppsSource
import com.renvelia.devicefingerprint.datacollectors.InstalledPackagesCollector
import com.renvelia.devicefingerprint.datacollectors.InstallerChecker
import com.renvelia.devicefingerprint.datacollectors.LocationCollector
import com.renvelia.devicefingerprint.datacollectors.LocationInfoProvider
import com.renvelia.devicefingerprint.datacollectors.PropertyMapSource
import com.renvelia.devicefingerprint.datacollectors.ScreenInfoSource
import com.renvelia.devicefingerprint.datacollectors.SigningCertificateCollector
import com.renvelia.devicefingerprint.datacollectors.StorageIdProvider
import com.renvelia.devicefingerprint.datacollectors.SystemPropertyReader
import com.renvelia.devicefingerprint.datacollectors.TestLocationInfoProvider
import com.renvelia.devicefingerprint.datacollectors.TimingSource
import com.renvelia.devicefingerprint.datacollectors.WallpaperDataProvider
import com.renvelia.devicefingerprint.datacollectors.isMockLocation
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.EncryptionCollector
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxAppCollector
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxBatteryCollector
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxDeviceCollector
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxNetworkCollector
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxSensorCollector
import com.renvelia.devicefingerprint.models.devicedataholder.AppSetId
import com.renvelia.devicefingerprint.models.devicedataholder.LocationInfo
import com.renvelia.devicefingerprint.models.devicedataholder.MaxDeviceDataHolder
import com.renvelia.devicefingerprint.models.devicedataholder.MediaDrmId
import com.renvelia.devicefingerprint.models.devicedataholder.MetaData
import com.renvelia.devicefingerprint.models.devicedataholder.PackageManagerInfo
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.tools.NDKMappers
import android.location.Location

/**
 * The device-data side of the fingerprint graph: holds every collector (in DeviceFingerprintFactory's
 * order) and reads into the submitted holder those that give one of its fields. A collector that
 * throws leaves its fields unset.
 */
class DataMapper internal constructor(
    private val context: Context,
    private val androidIdProvider: AndroidIdProvider,
    private val deviceStateSource: DeviceStateSource,
    private val deviceInfoSource: DeviceInfoSource,
    private val propertyMapSource: PropertyMapSource,
    private val countSource: CountSource,
    val locationCollector: LocationCollector,
    private val appSetIdProvider: AppSetIdProvider,
    private val installedAppsSource: InstalledAppsSource,
    private val adbCollector: AdbCollector,
    private val fileSystemCollector: FileSystemCollector,
    private val systemPropertyReader: SystemPropertyReader,
    private val encryptedIdCollector: EncryptedIdCollector,
    private val debugAndRootChecker: DebugAndRootChecker,
    private val signingCertificateCollector: SigningCertificateCollector,
    private val audioModeCollector: AudioModeCollector,
    private val displayInfoProvider: DisplayInfoProvider,
    private val screenInfoSource: ScreenInfoSource,
    private val cameraInfoSource: CameraInfoSource,
    private val appInfo: AppInfo,
    private val storageIdProvider: StorageIdProvider,
    private val advertisingIdProvider: AdvertisingIdProvider,
    private val installerChecker: InstallerChecker,
    private val ndkMappers: NDKMappers,
    private val wallpaperDataProvider: WallpaperDataProvider,
    private val hookDetector: HookDetector,
    private val environmentChecker: EnvironmentChecker,
    private val timingSource: TimingSource,
    private val deviceAdminChecker: DeviceAdminChecker,
    private val featureCheck: FeatureCheck,
    private val hasFeature: HasFeature,
    private val analyticsLogger: EventLogger,
    private val installedPackagesCollector: InstalledPackagesCollector,
    private val fingerprintSignalCollector: FingerprintSignalCollector,
    private val locationInfoProvider: LocationInfoProvider,
    private val testLocationInfoProvider: TestLocationInfoProvider,
    private val maxSensorCollector: MaxSensorCollector,
    private val maxBatteryCollector: MaxBatteryCollector,
    private val maxAppCollector: MaxAppCollector,
    private val maxNetworkCollector: MaxNetworkCollector,
    private val encryptionCollector: EncryptionCollector,
    private val maxDeviceCollector: MaxDeviceCollector,
) {
    /** Fills the holder's device fields, each from its collector. */
    internal fun collectDeviceData(holder: MaxDeviceDataHolder) {
        // Each read block stands alone. For example, if getAndroidId throws, the brand block below
        // still runs.
        read { holder.androidId_ = androidIdProvider.getAndroidId() }
        // Brand, model and OS version share one read. If getModel throws, brand_ is already set,
        // but model_ and osVersion_ keep whatever they held before.
        read {
            holder.brand_ = deviceInfoSource.getBrand()
            holder.model_ = deviceInfoSource.getModel()
            holder.osVersion_ = deviceInfoSource.getOsVersion()
        }
        // Root and debuggable are read separately, so a failing root check does not stop the
        // debuggable flag from being set.
        read { holder.isRooted_ = debugAndRootChecker.isDeviceRooted() }
        read { holder.isDebuggable_ = debugAndRootChecker.isAppDebuggable() }
        read { holder.isEmulator_ = hasFeature.isEnabled() }
        read { holder.installedPackages_ = installedPackagesCollector.getInstalledPackages() }
        // EncryptionCollector catches its own errors and returns ENCRYPTION_STATUS_UNSUPPORTED, so
        // this field is normally set even when the lookup fails.
        read { holder.encryptionStatus_ = encryptionCollector.getEncryptionStatus() }
        // MaxNetworkCollector catches internally and returns default holders. These two fields
        // therefore get empty TelecomBaseStationInfo or WifiInfoParameters objects rather than
        // staying unset.
        read { holder.telecomBaseStationInfo_ = maxNetworkCollector.getTelecomBaseStationInfo() }
        read { holder.wifiInfoParameters = maxNetworkCollector.getWifiInfoParameters() }
        // MetaData takes the GPS flag first and the network flag second, by position. If either
        // check throws, the whole metaData field stays unset.
        read {
            holder.metaData = MetaData(
                locationInfoProvider.isGpsProviderEnabled(),
                locationInfoProvider.isNetworkProviderEnabled(),
            )
        }
    }

    // This is a getter, so the DRM id is worked out again on every read. A failure is reported and
    // gives null instead of throwing.
    val mediaDrmId: MediaDrmId?
        get() = try {
            MediaDrmId(DrmIdProvider.getDrmIdHash(DrmIdProvider))
        } catch (t: Throwable) {
            CrashReporter.report(t)
            null
        }

    /** Whether adb is on; [default] when the setting can't be read. */
    fun isAdbEnabled(default: Boolean): Boolean = try {
        // AdbCollector gives true only when USB debugging is "1" and the USB state broadcast
        // reports a connected host.
        adbCollector.isAdbEnabled()
    } catch (t: Throwable) {
        CrashReporter.report(t)
        // The caller's default is returned only when the call itself throws.
        default
    }

    /** Whether a hooking framework shows in the stack; with [withFrida], also a mapped Frida library. */
    fun isHookingDetected(withFrida: Boolean): Boolean =
        hookDetector.hasHookingStackTrace() || (withFrida && hookDetector.isFridaDetected())

    // This suspends until the provider answers. Unlike the read blocks, an exception from it goes
    // straight to the caller.
    suspend fun getAppSetId(): AppSetId = appSetIdProvider.getAppSetId()

    // Each of the three parts is tried on its own. For example, if getInstallTime throws, the
    // version and the app infos are still filled and only the install time is null. These failures
    // are not sent to CrashReporter.
    val packageManagerInfo: PackageManagerInfo
        get() = PackageManagerInfo(
            runCatching { installedAppsSource.getAppVersion() }.getOrNull(),
            runCatching { installedAppsSource.getInstallTime() }.getOrNull(),
            runCatching { installedAppsSource.getSelectAppInfos() }.getOrNull(),
        )

    // Exceptions from the provider propagate. A null last-known location gives an empty
    // LocationInfo, not null.
    suspend fun getLocationInfo(): LocationInfo = locationInfoProvider.getLastKnownLocation3().toLocationInfo()

    // A null current location gives null here, whereas getLocationInfo gives an empty
    // LocationInfo.
    suspend fun getTestLocationInfo(): LocationInfo? = testLocationInfoProvider.getCurrentLocation()?.toLocationInfo()

    // A null installer package becomes an empty string, so callers always get a non-null String.
    val installerSource: String
        get() = installerChecker.getInstallerPackage().orEmpty()

    // No catch here: an exception from the provider reaches the caller.
    val advertisingId: String
        get() = advertisingIdProvider.getAdvertisingId()

    // Latitude and longitude become strings via Double.toString, so 12.5 becomes "12.5". The mock
    // flag comes from the same Location.
    private fun Location?.toLocationInfo(): LocationInfo =
        if (this == null) LocationInfo()
        else LocationInfo(LocationInfo.CurrentLocation(latitude.toString(), longitude.toString()), isMockLocation())

    // Being inline, the lambda is pasted in at each call site and no function object is created.
    // Catching Throwable also catches Errors, not only Exceptions.
    private inline fun read(block: () -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            // The error is reported and swallowed, so one collector's failure does not end
            // collectDeviceData early.
            CrashReporter.report(t)
        }
    }
}
