/*
 * Writes collaborators one by one into fields of a BureauAPIInternal, pairing each helper type
 * with the field that holds it.
 */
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
 * Static setters that fill an already constructed BureauAPIInternal, so none of these values
 * is visible inside its constructor. Each call overwrites the field with no null check, and
 * calling a setter twice keeps the last value.
 */
public final class DeviceFingerprintInjector {

    /**
     * Here and below, the parameter names differ from the target fields. Each setter writes the
     * field named on the left of its assignment, so look for that field name when tracing where a
     * value is used.
     */
    public static void injectAutoClickDetector(BureauAPIInternal instance,
                                               AutoClickMonitor autoclickDetector) {
        instance.autoClickMonitor = autoclickDetector;
    }

    public static void injectAnalyticsTracker(BureauAPIInternal instance,
                                              EventLogger analyticsTracker) {
        instance.analyticsLogger = analyticsTracker;
    }

    public static void injectRemoteDataSource(BureauAPIInternal instance,
                                              RemoteDataSource remoteDataStore) {
        instance.remoteDataSource = remoteDataStore;
    }

    /**
     * Takes a DataMapper, the type DeviceFingerprintFactory.get builds, and stores it as
     * dataCollectionManager.
     */
    public static void injectFingerprintCollector(BureauAPIInternal instance,
                                                  DataMapper fingerprintCollector) {
        instance.dataCollectionManager = fingerprintCollector;
    }

    /**
     * Takes a DataMonitoring, the type FingerprintSessionFactory.get builds, partly from a
     * DataMapper.
     */
    public static void injectFingerprintSession(BureauAPIInternal instance,
                                                DataMonitoring stateStore) {
        instance.monitoringManager = stateStore;
    }

    public static void injectDeviceInfoUseCase(BureauAPIInternal instance,
                                               GsonHolder deviceInfoUseCase) {
        instance.insightsUseCase = deviceInfoUseCase;
    }

    public static void injectNetworkInfoUseCase(BureauAPIInternal instance,
                                                DeviceDataPayloadUseCase networkInfoUseCase) {
        instance.collectUseCase = networkInfoUseCase;
    }

    public static void injectSensorInfoUseCase(BureauAPIInternal instance,
                                               EncryptLocalSignalsUseCase sensorInfoUseCase) {
        instance.submitUseCase = sensorInfoUseCase;
    }

    /**
     * The IOCoroutineDispatcher stored here is the same type that FingerprintSessionFactory passes
     * as the second DataMonitoring argument.
     */
    public static void injectFingerprintUseCase(BureauAPIInternal instance,
                                                IOCoroutineDispatcher taskRunner) {
        instance.ioDispatcher = taskRunner;
    }

    /**
     * The Gson stored here is a separate field from the GsonHolder that injectDeviceInfoUseCase
     * writes into insightsUseCase.
     */
    public static void injectGson(BureauAPIInternal instance,
                                  Gson gson) {
        instance.gson = gson;
    }
}
