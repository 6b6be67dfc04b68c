/*
 * Builds a new EnvironmentChecker on each get() from a Context and an NDKMappers. Both providers
 * are resolved on every call, and they are passed in that order.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

import com.renvelia.devicefingerprint.tools.NDKMappers;

public final class NdkDataCollectorFactory implements di.InstanceFactory {

    public final javax.inject.Provider<Context> contextProvider;
    public final javax.inject.Provider<NDKMappers> ndkMappersProvider;

    public NdkDataCollectorFactory(
            javax.inject.Provider<Context> contextProvider,
            javax.inject.Provider<NDKMappers> ndkMappersProvider) {
        this.contextProvider = contextProvider;
        this.ndkMappersProvider = ndkMappersProvider;
    }

    @Override
    public final Object get() {
        // Arguments are passed by position, so their order must match EnvironmentChecker's
        // constructor: Context first, then NDKMappers.
        return new EnvironmentChecker(contextProvider.get(), ndkMappersProvider.get());
    }

    public static NdkDataCollectorFactory create(
            javax.inject.Provider<Context> contextProvider,
            javax.inject.Provider<NDKMappers> ndkMappersProvider) {
        // Same as the constructor. Both providers are stored unresolved.
        return new NdkDataCollectorFactory(contextProvider, ndkMappersProvider);
    }
}
