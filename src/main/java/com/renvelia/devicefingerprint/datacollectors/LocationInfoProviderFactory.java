/*
 * Returns a new LocationInfoProvider on every get(), using the Context the held provider yields
 * during that call.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

import javax.inject.Provider;

public final class LocationInfoProviderFactory implements di.InstanceFactory {
    public final Provider<Context> contextProvider;

    public LocationInfoProviderFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new LocationInfoProvider(this.contextProvider.get());
    }

    public static LocationInfoProviderFactory create(Provider<Context> contextProvider) {
        // Shortcut for the constructor. The provider is stored unresolved for later get() calls.
        return new LocationInfoProviderFactory(contextProvider);
    }
}
