/*
 * Produces a fresh WallpaperDataProvider on each get() from the Context the stored provider yields
 * at that moment.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

public final class WallpaperDataProviderFactory implements di.InstanceFactory {
    public final javax.inject.Provider<Context> contextProvider;

    public WallpaperDataProviderFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new WallpaperDataProvider(contextProvider.get());
    }

    public static WallpaperDataProviderFactory create(javax.inject.Provider<Context> contextProvider) {
        // Static equivalent of the constructor. No Context is resolved here.
        return new WallpaperDataProviderFactory(contextProvider);
    }
}
