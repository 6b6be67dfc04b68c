/*
 * Builds DataMapper objects for dependency injection. The class keeps one javax.inject Provider
 * for each DataMapper constructor argument. On each get call it asks every provider for a value
 * and passes the values on in a fixed order. The static create method and the constructor take the
 * same providers in the same order, and get reads the fields back in that order too, so all three
 * lists must change together whenever DataMapper's constructor changes. Building the factory
 * fetches nothing; all provider work runs inside get, on whatever thread calls it.
 */
package com.renvelia.devicefingerprint;

import android.content.Context;

import com.renvelia.base.AppInfo;
import com.renvelia.devicefingerprint.analytics.EventLogger;
import com.renvelia.devicefingerprint.datacollectors.AdbCollector;
import com.renvelia.devicefingerprint.datacollectors.AdvertisingIdProvider;
import com.renvelia.devicefingerprint.datacollectors.AndroidIdProvider;
import com.renvelia.devicefingerprint.datacollectors.AppSetIdProvider;
import com.renvelia.devicefingerprint.datacollectors.AudioModeCollector;
import com.renvelia.devicefingerprint.datacollectors.CameraInfoSource;
import com.renvelia.devicefingerprint.datacollectors.CountSource;
import com.renvelia.devicefingerprint.datacollectors.DebugAndRootChecker;
import com.renvelia.devicefingerprint.datacollectors.DeviceAdminChecker;
import com.renvelia.devicefingerprint.datacollectors.DeviceInfoSource;
import com.renvelia.devicefingerprint.datacollectors.DeviceStateSource;
import com.renvelia.devicefingerprint.datacollectors.DisplayInfoProvider;
import com.renvelia.devicefingerprint.datacollectors.EncryptedIdCollector;
import com.renvelia.devicefingerprint.datacollectors.EnvironmentChecker;
import com.renvelia.devicefingerprint.datacollectors.FeatureCheck;
import com.renvelia.devicefingerprint.datacollectors.FileSystemCollector;
import com.renvelia.devicefingerprint.datacollectors.FingerprintSignalCollector;
import com.renvelia.devicefingerprint.datacollectors.HasFeature;
import com.renvelia.devicefingerprint.datacollectors.HookDetector;
import com.renvelia.devicefingerprint.datacollectors.InstalledAppsSource;
import com.renvelia.devicefingerprint.datacollectors.InstalledPackagesCollector;
import com.renvelia.devicefingerprint.datacollectors.InstallerChecker;
import com.renvelia.devicefingerprint.datacollectors.LocationCollector;
import com.renvelia.devicefingerprint.datacollectors.LocationInfoProvider;
import com.renvelia.devicefingerprint.datacollectors.PropertyMapSource;
import com.renvelia.devicefingerprint.datacollectors.ScreenInfoSource;
import com.renvelia.devicefingerprint.datacollectors.SigningCertificateCollector;
import com.renvelia.devicefingerprint.datacollectors.StorageIdProvider;
import com.renvelia.devicefingerprint.datacollectors.SystemPropertyReader;
import com.renvelia.devicefingerprint.datacollectors.TestLocationInfoProvider;
import com.renvelia.devicefingerprint.datacollectors.TimingSource;
import com.renvelia.devicefingerprint.datacollectors.WallpaperDataProvider;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.EncryptionCollector;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxAppCollector;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxBatteryCollector;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxDeviceCollector;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxNetworkCollector;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxSensorCollector;
import com.renvelia.devicefingerprint.tools.NDKMappers;

import javax.inject.Provider;

/**
 * Implements the raw dagger.internal.Factory type, so get is declared to return Object and a
 * caller that needs a DataMapper has to cast the result.
 */
public final class DeviceFingerprintFactory implements dagger.internal.Factory {

    /**
     * The fields are declared in a different order from the constructor parameters. Declaration
     * order has no effect in Java, so only the parameter order shared by the constructor, create
     * and get matters here.
     */
    public final Provider<Context> context;
    /**
     * Holds the bootCollector_ argument, a DebugAndRootChecker provider. A field is bound to its
     * value by the constructor assignment, not by a matching name, so trace values through the
     * assignments.
     */
    public final Provider<DebugAndRootChecker> batteryCollector;
    public final Provider<AndroidIdProvider> audioCollector;
    public final Provider<ScreenInfoSource> wifiCollector;
    public final Provider<InstallerChecker> versionCollector;
    public final Provider<DeviceAdminChecker> telephonyCollector;
    public final Provider<EnvironmentChecker> networkCollector;
    public final Provider<FileSystemCollector> fileSystemCollector;
    public final Provider<InstalledAppsSource> gpuCollector;
    public final Provider<EncryptedIdCollector> systemPropertyCollector;
    public final Provider<CameraInfoSource> appListCollector;
    public final Provider<DeviceInfoSource> memoryCollector;
    public final Provider<InstalledPackagesCollector> wifiDetailCollector;
    public final Provider<SystemPropertyReader> installCollector;
    public final Provider<StorageIdProvider> bluetoothCollector;
    public final Provider<NDKMappers> ndkMappers;
    public final Provider<HasFeature> hardwareCollector;
    public final Provider<FeatureCheck> mediaCollector;
    public final Provider<LocationCollector> locationCollector;
    public final Provider<PropertyMapSource> settingsCollector;
    public final Provider<DeviceStateSource> accountCollector;
    public final Provider<SigningCertificateCollector> displayCollector;
    public final Provider<HookDetector> environmentCollector;
    public final Provider<TestLocationInfoProvider> accountDetailCollector;
    public final Provider<AudioModeCollector> usbCollector;
    public final Provider<DisplayInfoProvider> sensorCollector;
    public final Provider<AppSetIdProvider> cameraCollector;
    public final Provider<FingerprintSignalCollector> fingerprintUseCase;
    public final Provider<AppInfo> baseConfig;
    /**
     * A separate field from audioCollector: this one supplies TimingSource values and
     * audioCollector supplies AndroidIdProvider values. They also sit at different DataMapper
     * positions, second for audioCollector and right after networkCollector for this one.
     */
    public final Provider<TimingSource> audioCollector2;
    public final Provider<WallpaperDataProvider> gyroCollector;
    public final Provider<EventLogger> analyticsTracker;
    public final Provider<CountSource> cpuCollector;
    public final Provider<AdvertisingIdProvider> clipboardCollector;

    /**
     * The providers from here down follow fingerprintUseCase and fill the last eight DataMapper
     * arguments, in the same order in the constructor, create and get.
     */
    public final Provider<LocationInfoProvider> processCollector;
    public final Provider<AdbCollector> screenCollector;
    public final Provider<MaxSensorCollector> maxSensorCollector;
    public final Provider<MaxBatteryCollector> maxBatteryCollector;
    public final Provider<MaxAppCollector> maxAppCollector;
    public final Provider<MaxNetworkCollector> maxNetworkCollector;
    /**
     * Holds an EncryptionCollector provider. In every argument list it sits between
     * maxNetworkCollector and maxDeviceCollector.
     */
    public final Provider<EncryptionCollector> maxStorageCollector;
    public final Provider<MaxDeviceCollector> maxDeviceCollector;

    /**
     * Stores the providers without calling them or checking for null. A null provider therefore
     * shows up only when get runs, as a NullPointerException at that provider's call, and any
     * exception a provider throws also surfaces there. Every parameter has its own distinct
     * Provider type, so typed providers passed in swapped positions fail to compile rather than
     * binding the wrong collector.
     */
    public DeviceFingerprintFactory(
            Provider<Context> context_,
            Provider<AndroidIdProvider> audioCollector_,
            Provider<DeviceStateSource> accountCollector_,
            Provider<DeviceInfoSource> memoryCollector_,
            Provider<PropertyMapSource> settingsCollector_,
            Provider<CountSource> cpuCollector_,
            Provider<LocationCollector> locationCollector_,
            Provider<AppSetIdProvider> cameraCollector_,
            Provider<InstalledAppsSource> gpuCollector_,
            Provider<AdbCollector> screenCollector_,
            Provider<FileSystemCollector> fileSystemCollector_,
            Provider<SystemPropertyReader> installCollector_,
            Provider<EncryptedIdCollector> systemPropertyCollector_,
            Provider<DebugAndRootChecker> bootCollector_,
            Provider<SigningCertificateCollector> displayCollector_,
            Provider<AudioModeCollector> usbCollector_,
            Provider<DisplayInfoProvider> sensorCollector_,
            Provider<ScreenInfoSource> wifiCollector_,
            Provider<CameraInfoSource> appListCollector_,
            Provider<AppInfo> baseConfig_,
            Provider<StorageIdProvider> bluetoothCollector_,
            Provider<AdvertisingIdProvider> clipboardCollector_,
            Provider<InstallerChecker> versionCollector_,
            Provider<NDKMappers> ndkMappers_,
            Provider<WallpaperDataProvider> gyroCollector_,
            Provider<HookDetector> environmentCollector_,
            Provider<EnvironmentChecker> networkCollector_,
            Provider<TimingSource> audioCollector2_,
            Provider<DeviceAdminChecker> telephonyCollector_,
            Provider<FeatureCheck> mediaCollector_,
            Provider<HasFeature> hardwareCollector_,
            Provider<EventLogger> analyticsTracker_,
            Provider<InstalledPackagesCollector> wifiDetailCollector_,
            Provider<FingerprintSignalCollector> fingerprintUseCase_,

            Provider<LocationInfoProvider> processCollector_,
            Provider<TestLocationInfoProvider> accountDetailCollector_,
            Provider<MaxSensorCollector> maxSensorCollector_,
            Provider<MaxBatteryCollector> maxBatteryCollector_,
            Provider<MaxAppCollector> maxAppCollector_,
            Provider<MaxNetworkCollector> maxNetworkCollector_,
            Provider<EncryptionCollector> maxStorageCollector_,
            Provider<MaxDeviceCollector> maxDeviceCollector_
    ) {
        // The assignments follow the parameter order, not the field order. Each final field is
        // assigned exactly once, which Java requires before the constructor returns.
        this.context = context_;
        this.audioCollector = audioCollector_;
        this.accountCollector = accountCollector_;
        this.memoryCollector = memoryCollector_;
        this.settingsCollector = settingsCollector_;
        this.cpuCollector = cpuCollector_;
        this.locationCollector = locationCollector_;
        this.cameraCollector = cameraCollector_;
        this.gpuCollector = gpuCollector_;
        this.screenCollector = screenCollector_;
        this.fileSystemCollector = fileSystemCollector_;
        this.installCollector = installCollector_;
        this.systemPropertyCollector = systemPropertyCollector_;
        // bootCollector_ lands in batteryCollector, which get passes as the fourteenth DataMapper
        // argument. Counting from context, that is right after systemPropertyCollector and right
        // before displayCollector.
        this.batteryCollector = bootCollector_;
        this.displayCollector = displayCollector_;
        this.usbCollector = usbCollector_;
        this.sensorCollector = sensorCollector_;
        this.wifiCollector = wifiCollector_;
        this.appListCollector = appListCollector_;
        this.baseConfig = baseConfig_;
        this.bluetoothCollector = bluetoothCollector_;
        this.clipboardCollector = clipboardCollector_;
        this.versionCollector = versionCollector_;
        this.ndkMappers = ndkMappers_;
        this.gyroCollector = gyroCollector_;
        this.environmentCollector = environmentCollector_;
        this.networkCollector = networkCollector_;
        this.audioCollector2 = audioCollector2_;
        this.telephonyCollector = telephonyCollector_;
        this.mediaCollector = mediaCollector_;
        this.hardwareCollector = hardwareCollector_;
        this.analyticsTracker = analyticsTracker_;
        this.wifiDetailCollector = wifiDetailCollector_;
        this.fingerprintUseCase = fingerprintUseCase_;

        this.processCollector = processCollector_;
        this.accountDetailCollector = accountDetailCollector_;
        this.maxSensorCollector = maxSensorCollector_;
        this.maxBatteryCollector = maxBatteryCollector_;
        this.maxAppCollector = maxAppCollector_;
        this.maxNetworkCollector = maxNetworkCollector_;

        this.maxStorageCollector = maxStorageCollector_;
        this.maxDeviceCollector = maxDeviceCollector_;
    }

    /**
     * Forwards its arguments unchanged to the constructor and caches nothing, so two calls give
     * two independent factories even when they are handed the same providers.
     */
    public static DeviceFingerprintFactory create(
            Provider<Context> context_,
            Provider<AndroidIdProvider> audioCollector_,
            Provider<DeviceStateSource> accountCollector_,
            Provider<DeviceInfoSource> memoryCollector_,
            Provider<PropertyMapSource> settingsCollector_,
            Provider<CountSource> cpuCollector_,
            Provider<LocationCollector> locationCollector_,
            Provider<AppSetIdProvider> cameraCollector_,
            Provider<InstalledAppsSource> gpuCollector_,
            Provider<AdbCollector> screenCollector_,
            Provider<FileSystemCollector> fileSystemCollector_,
            Provider<SystemPropertyReader> installCollector_,
            Provider<EncryptedIdCollector> systemPropertyCollector_,
            Provider<DebugAndRootChecker> bootCollector_,
            Provider<SigningCertificateCollector> displayCollector_,
            Provider<AudioModeCollector> usbCollector_,
            Provider<DisplayInfoProvider> sensorCollector_,
            Provider<ScreenInfoSource> wifiCollector_,
            Provider<CameraInfoSource> appListCollector_,
            Provider<AppInfo> baseConfig_,
            Provider<StorageIdProvider> bluetoothCollector_,
            Provider<AdvertisingIdProvider> clipboardCollector_,
            Provider<InstallerChecker> versionCollector_,
            Provider<NDKMappers> ndkMappers_,
            Provider<WallpaperDataProvider> gyroCollector_,
            Provider<HookDetector> environmentCollector_,
            Provider<EnvironmentChecker> networkCollector_,
            Provider<TimingSource> audioCollector2_,
            Provider<DeviceAdminChecker> telephonyCollector_,
            Provider<FeatureCheck> mediaCollector_,
            Provider<HasFeature> hardwareCollector_,
            Provider<EventLogger> analyticsTracker_,
            Provider<InstalledPackagesCollector> wifiDetailCollector_,
            Provider<FingerprintSignalCollector> fingerprintUseCase_,

            Provider<LocationInfoProvider> processCollector_,
            Provider<TestLocationInfoProvider> accountDetailCollector_,
            Provider<MaxSensorCollector> maxSensorCollector_,
            Provider<MaxBatteryCollector> maxBatteryCollector_,
            Provider<MaxAppCollector> maxAppCollector_,
            Provider<MaxNetworkCollector> maxNetworkCollector_,
            Provider<EncryptionCollector> maxStorageCollector_,
            Provider<MaxDeviceCollector> maxDeviceCollector_
    ) {
        // The arguments follow create's own parameter order, which is also the constructor's
        // order. A new parameter has to be added at the same position in both lists.
        return new DeviceFingerprintFactory(
                context_, audioCollector_, accountCollector_, memoryCollector_,
                settingsCollector_, cpuCollector_, locationCollector_, cameraCollector_,
                gpuCollector_, screenCollector_, fileSystemCollector_, installCollector_,
                systemPropertyCollector_, bootCollector_, displayCollector_, usbCollector_,
                sensorCollector_, wifiCollector_, appListCollector_, baseConfig_,
                bluetoothCollector_, clipboardCollector_, versionCollector_, ndkMappers_,
                gyroCollector_, environmentCollector_, networkCollector_, audioCollector2_,
                telephonyCollector_, mediaCollector_, hardwareCollector_, analyticsTracker_,
                wifiDetailCollector_, fingerprintUseCase_,

                processCollector_, accountDetailCollector_, maxSensorCollector_,
                maxBatteryCollector_, maxAppCollector_, maxNetworkCollector_,
                maxStorageCollector_, maxDeviceCollector_
        );
    }

    /**
     * Every call builds a new DataMapper and asks all providers again; the factory keeps nothing
     * between calls. Whether the collectors passed in are fresh or shared therefore depends only
     * on how each provider is bound.
     */
    @Override
    public final Object get() {
        // Java evaluates these arguments left to right. If one provider throws, the providers
        // after it are never called and no DataMapper is built. The positions must match
        // DataMapper's constructor: for example, audioCollector2.get(), a TimingSource, comes
        // straight after networkCollector.get(), and maxDeviceCollector.get() is last.
        return new DataMapper(context.get(), audioCollector.get(), accountCollector.get(), memoryCollector.get(),
                settingsCollector.get(), cpuCollector.get(), locationCollector.get(), cameraCollector.get(),
                gpuCollector.get(), screenCollector.get(), fileSystemCollector.get(), installCollector.get(),
                systemPropertyCollector.get(), batteryCollector.get(), displayCollector.get(), usbCollector.get(),
                sensorCollector.get(), wifiCollector.get(), appListCollector.get(),
                baseConfig.get(), bluetoothCollector.get(), clipboardCollector.get(), versionCollector.get(),
                ndkMappers.get(), gyroCollector.get(), environmentCollector.get(), networkCollector.get(),
                audioCollector2.get(), telephonyCollector.get(), mediaCollector.get(), hardwareCollector.get(),
                analyticsTracker.get(), wifiDetailCollector.get(), fingerprintUseCase.get(),

                processCollector.get(), accountDetailCollector.get(), maxSensorCollector.get(),
                maxBatteryCollector.get(), maxAppCollector.get(), maxNetworkCollector.get(),
                maxStorageCollector.get(), maxDeviceCollector.get()
        );
    }
}
