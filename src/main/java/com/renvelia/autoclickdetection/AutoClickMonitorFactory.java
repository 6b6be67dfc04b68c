/*
 * Lets a Dagger graph build AutoClickMonitor from Java, which can call the internal Kotlin
 * constructor from inside the same module. The constructor and create only store the providers,
 * and nothing is resolved until get is called.
 */
package com.renvelia.autoclickdetection;

import android.app.Application;

import com.renvelia.devicefingerprint.analytics.EventLogger;
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher;

import javax.inject.Provider;

/**
 * Each get() builds a new AutoClickMonitor from the three providers, resolved at that call.
 */
public final class AutoClickMonitorFactory implements dagger.internal.Factory {
    public final Provider<Application> application;
    public final Provider<EventLogger> analyticsLogger;
    public final Provider<IOCoroutineDispatcher> ioDispatcher;

    public AutoClickMonitorFactory(Provider<Application> application,
            Provider<EventLogger> analyticsLogger, Provider<IOCoroutineDispatcher> ioDispatcher) {
        this.application = application;
        this.analyticsLogger = analyticsLogger;
        this.ioDispatcher = ioDispatcher;
    }

    /**
     * This returns Object because the raw dagger.internal.Factory type gives get no type
     * parameter, so callers cast the result to AutoClickMonitor.
     */
    @Override
    public final Object get() {
        // The arguments follow the Kotlin constructor's order of application, logger, then
        // dispatcher. No monitor is kept here, so a caller that wants one shared instance must
        // hold it itself.
        return new AutoClickMonitor(application.get(), analyticsLogger.get(), ioDispatcher.get());
    }

    public static AutoClickMonitorFactory create(Provider<Application> application,
            Provider<EventLogger> analyticsLogger, Provider<IOCoroutineDispatcher> ioDispatcher) {
        return new AutoClickMonitorFactory(application, analyticsLogger, ioDispatcher);
    }
}
