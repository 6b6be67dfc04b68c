/*
 * Holds a single Context provider and feeds it to FingerprintSignalCollector, the only type this
 * factory builds.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

import javax.inject.Provider;

/**
 * Each get() returns a new FingerprintSignalCollector built from the context provider at call time.
 */
public final class SystemInfoCollectorFactory implements di.InstanceFactory {
    public final Provider<Context> contextProvider;

    public SystemInfoCollectorFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new FingerprintSignalCollector(this.contextProvider.get());
    }

    public static SystemInfoCollectorFactory create(Provider<Context> contextProvider) {
        // Static equivalent of the constructor. The provider stays unresolved until get().
        return new SystemInfoCollectorFactory(contextProvider);
    }
}
