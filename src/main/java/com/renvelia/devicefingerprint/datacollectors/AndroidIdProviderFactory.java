/*
 * Builds a new AndroidIdProvider on every get() from a ContentResolver rather than a Context. The
 * resolver is taken from the stored provider at call time.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.ContentResolver;

public final class AndroidIdProviderFactory implements di.InstanceFactory {
    public final javax.inject.Provider<ContentResolver> resolverProvider;

    public AndroidIdProviderFactory(
            javax.inject.Provider<ContentResolver> resolverProvider) {
        this.resolverProvider = resolverProvider;
    }

    @Override
    public final Object get() {
        return new AndroidIdProvider(resolverProvider.get());
    }

    public static AndroidIdProviderFactory create(
            javax.inject.Provider<ContentResolver> resolverProvider) {
        // Static equivalent of the constructor. The resolver provider is only stored here.
        return new AndroidIdProviderFactory(resolverProvider);
    }
}
