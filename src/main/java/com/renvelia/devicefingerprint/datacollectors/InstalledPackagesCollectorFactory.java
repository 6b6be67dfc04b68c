/*
 * Each get() returns a new InstalledPackagesCollector built from the Context the stored provider
 * yields at that moment.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

public final class InstalledPackagesCollectorFactory implements di.InstanceFactory {

    public final javax.inject.Provider<Context> contextProvider;

    public InstalledPackagesCollectorFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new InstalledPackagesCollector(contextProvider.get());
    }

    public static InstalledPackagesCollectorFactory create(javax.inject.Provider<Context> contextProvider) {
        // Static shortcut for the constructor. The provider is resolved only in get().
        return new InstalledPackagesCollectorFactory(contextProvider);
    }
}
