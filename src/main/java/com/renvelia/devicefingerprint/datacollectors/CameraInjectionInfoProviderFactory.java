/*
 * Each get() builds a new CameraInjectionInfoProvider from the Context the stored provider
 * returns. This class takes no other input.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

public final class CameraInjectionInfoProviderFactory implements di.InstanceFactory {

    public final javax.inject.Provider<Context> contextProvider;

    public CameraInjectionInfoProviderFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new CameraInjectionInfoProvider(contextProvider.get());
    }

    public static CameraInjectionInfoProviderFactory create(javax.inject.Provider<Context> contextProvider) {
        // Static equivalent of the constructor. The provider stays unresolved until get().
        return new CameraInjectionInfoProviderFactory(contextProvider);
    }
}
