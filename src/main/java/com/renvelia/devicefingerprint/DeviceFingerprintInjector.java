package com.renvelia.devicefingerprint;

import com.renvelia.autoclickdetection.AutoClickMonitor;
import com.renvelia.devicefingerprint.analytics.EventLogger;
import com.renvelia.devicefingerprint.data.remote.RemoteDataSource;
import com.renvelia.devicefingerprint.usecases.DeviceDataPayloadUseCase;
import com.renvelia.devicefingerprint.usecases.EncryptLocalSignalsUseCase;
import com.renvelia.devicefingerprint.usecases.GsonHolder;
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher;
import com.google.gson.Gson;

/**
 * Static setters that fill an already constructed FingerprintApiInternal, so none of these values
 * is visible inside its constructor. Each call overwrites the field with no null check, and
 * calling a setter twice keeps the last value.
 */
public final class DeviceFingerprintInjector {

    public static void injectAutoClickDetector(FingerprintApiInternal instance,
                                               AutoClickMonitor autoclickDetector) {
        instance.autoClickDetector2 = autoclickDetector;
    }

    public static void injectAnalyticsTracker(FingerprintApiInternal instance,
                                              EventLogger analyticsTracker) {
        instance.analyticsLogger2 = analyticsTracker;
    }

    public static void injectRemoteDataSource(FingerprintApiInternal instance,
                                              RemoteDataSource remoteDataStore) {
        instance.remoteDataSource = remoteDataStore;
    }

    public static void injectFingerprintCollector(FingerprintApiInternal instance,
                                                  DataMapper fingerprintCollector) {
        instance.dataSource = fingerprintCollector;
    }

    public static void injectFingerprintSession(FingerprintApiInternal instance,
                                                DataMonitoring stateStore) {
        instance.stateStore = stateStore;
    }

    public static void injectDeviceInfoUseCase(FingerprintApiInternal instance,
                                               GsonHolder deviceInfoUseCase) {
        instance.insightsUseCase = deviceInfoUseCase;
    }

    public static void injectNetworkInfoUseCase(FingerprintApiInternal instance,
                                                DeviceDataPayloadUseCase networkInfoUseCase) {
        // Match by the target field, not the parameter name. This setter writes collectUseCase,
        // and the two setters below write submitUseCase and taskRunner.
        instance.collectUseCase = networkInfoUseCase;
    }

    public static void injectSensorInfoUseCase(FingerprintApiInternal instance,
                                               EncryptLocalSignalsUseCase sensorInfoUseCase) {
        instance.submitUseCase = sensorInfoUseCase;
    }

    public static void injectFingerprintUseCase(FingerprintApiInternal instance,
                                                IOCoroutineDispatcher taskRunner) {
        instance.taskRunner = taskRunner;
    }

    public static void injectGson(FingerprintApiInternal instance,
                                  Gson gson) {
        instance.gson = gson;
    }
}
