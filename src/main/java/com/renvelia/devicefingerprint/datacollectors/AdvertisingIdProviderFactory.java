/*
 * Each get() builds a fresh AdvertisingIdProvider from the Context the held provider returns
 * during that call.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

public final class AdvertisingIdProviderFactory implements di.InstanceFactory {

    public final javax.inject.Provider<Context> contextProvider;

    public AdvertisingIdProviderFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new AdvertisingIdProvider(contextProvider.get());
    }

    public static AdvertisingIdProviderFactory create(javax.inject.Provider<Context> contextProvider) {
        // Same as calling the constructor. The provider is kept as is and is not resolved here.
        return new AdvertisingIdProviderFactory(contextProvider);
    }
}
