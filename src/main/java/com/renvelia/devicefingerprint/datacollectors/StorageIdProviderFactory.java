/*
 * Each get() builds a fresh StorageIdProvider from the Context the stored provider returns.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

public final class StorageIdProviderFactory implements di.InstanceFactory {

    public final javax.inject.Provider<Context> contextProvider;

    public StorageIdProviderFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new StorageIdProvider(contextProvider.get());
    }

    public static StorageIdProviderFactory create(javax.inject.Provider<Context> contextProvider) {
        // Same as calling the constructor. Nothing is resolved until get() runs.
        return new StorageIdProviderFactory(contextProvider);
    }
}
