/*
 * Builds a fresh AppSetIdProvider per get() call, using the Context the held provider yields at
 * that moment.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

public final class AppSetIdProviderFactory implements di.InstanceFactory {
    public final javax.inject.Provider<Context> contextProvider;

    public AppSetIdProviderFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new AppSetIdProvider(contextProvider.get());
    }

    public static AppSetIdProviderFactory create(javax.inject.Provider<Context> contextProvider) {
        // Same as the constructor. The provider is resolved only later, in get().
        return new AppSetIdProviderFactory(contextProvider);
    }
}
