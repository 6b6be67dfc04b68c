/*
 * Each get() creates a new AppFrameworkDetector from the Context the stored provider returns.
 * AnalyticsTrackerFactory takes a provider of this type as its constructor argument.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

import javax.inject.Provider;

public final class AppFrameworkDetectorFactory implements di.InstanceFactory {
    public final Provider<Context> contextProvider;

    public AppFrameworkDetectorFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new AppFrameworkDetector(contextProvider.get());
    }

    public static AppFrameworkDetectorFactory create(Provider<Context> contextProvider) {
        // Shortcut for the constructor. It keeps the provider without resolving it.
        return new AppFrameworkDetectorFactory(contextProvider);
    }
}
