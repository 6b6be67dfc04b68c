/*
 * Builds an AnalyticsServiceImpl on each get() call. The AppFrameworkDetector provider feeds the
 * constructor. The other three providers are then resolved, and their values are written into the
 * new object through AnalyticsTrackerInjector's static setters. The dispatcher, AppInfo and
 * RemoteDataSource fields are set only after construction, so on this path the object is complete
 * only once get() returns.
 */
package com.renvelia.devicefingerprint.analytics;

import com.renvelia.base.AppInfo;
import com.renvelia.devicefingerprint.data.remote.RemoteDataSource;
import com.renvelia.devicefingerprint.datacollectors.AppFrameworkDetector;
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher;

public final class AnalyticsTrackerFactory implements di.InstanceFactory {

    public final javax.inject.Provider<AppFrameworkDetector> dataCollector;

    public final javax.inject.Provider<IOCoroutineDispatcher> useCase;

    public final javax.inject.Provider<AppInfo> baseLogger;

    public final javax.inject.Provider<RemoteDataSource> remoteSource;

    public AnalyticsTrackerFactory(
            javax.inject.Provider<AppFrameworkDetector> dataCollector,
            javax.inject.Provider<IOCoroutineDispatcher> useCase,
            javax.inject.Provider<AppInfo> baseLogger,
            javax.inject.Provider<RemoteDataSource> remoteSource) {
        this.dataCollector = dataCollector;
        this.useCase = useCase;
        this.baseLogger = baseLogger;
        this.remoteSource = remoteSource;
    }

    @Override
    public final Object get() {
        AnalyticsServiceImpl instance = new AnalyticsServiceImpl(dataCollector.get());
        // Each injector call assigns one separate field, so this order of the three setter calls
        // does not change the finished object.
        AnalyticsTrackerInjector.injectUseCase(instance, useCase.get());
        AnalyticsTrackerInjector.injectBaseComponent(instance, baseLogger.get());
        AnalyticsTrackerInjector.injectRemoteDataSource(instance, remoteSource.get());
        return instance;
    }

    public static AnalyticsTrackerFactory create(
            javax.inject.Provider<AppFrameworkDetector> dataCollector,
            javax.inject.Provider<IOCoroutineDispatcher> useCase,
            javax.inject.Provider<AppInfo> baseLogger,
            javax.inject.Provider<RemoteDataSource> remoteSource) {
        // Same as calling the constructor. The four providers are stored without being resolved.
        return new AnalyticsTrackerFactory(dataCollector, useCase, baseLogger, remoteSource);
    }
}
