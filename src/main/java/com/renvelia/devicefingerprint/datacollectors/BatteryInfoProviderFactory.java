/*
 * Produces a fresh BatteryInfoProvider on each get(). It passes in the Context the held provider
 * returns at that moment.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

public final class BatteryInfoProviderFactory implements di.InstanceFactory {
    public final javax.inject.Provider<Context> contextProvider;

    public BatteryInfoProviderFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new BatteryInfoProvider(this.contextProvider.get());
    }

    public static BatteryInfoProviderFactory create(javax.inject.Provider<Context> contextProvider) {
        // Static shortcut for the constructor. The provider is resolved only in get().
        return new BatteryInfoProviderFactory(contextProvider);
    }
}
