/*
 * Static setters that each assign one dependency field on an existing AnalyticsServiceImpl.
 * AnalyticsTrackerFactory calls all three right after it constructs the instance. None of them
 * checks its arguments, so a null value is stored as given.
 */
package com.renvelia.devicefingerprint.analytics;

import com.renvelia.base.AppInfo;
import com.renvelia.devicefingerprint.data.remote.RemoteDataSource;
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher;

public final class AnalyticsTrackerInjector {

    public static void injectUseCase(AnalyticsServiceImpl instance, IOCoroutineDispatcher useCase) {
        instance.useCase = useCase;
    }

    public static void injectBaseComponent(AnalyticsServiceImpl instance, AppInfo baseComponent) {
        instance.baseComponent = baseComponent;
    }

    public static void injectRemoteDataSource(AnalyticsServiceImpl instance, RemoteDataSource remoteDataSource) {
        instance.remoteDataSource = remoteDataSource;
    }
}
