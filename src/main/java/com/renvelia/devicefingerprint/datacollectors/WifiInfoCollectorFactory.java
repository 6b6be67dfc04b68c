/*
 * Each get() returns a new WifiInfoCollector built from the Context the held provider gives during
 * that call.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

import javax.inject.Provider;

public final class WifiInfoCollectorFactory implements di.InstanceFactory {
    public final Provider<Context> contextProvider;

    public WifiInfoCollectorFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new WifiInfoCollector(contextProvider.get());
    }

    public static WifiInfoCollectorFactory create(Provider<Context> contextProvider) {
        // Shortcut for the constructor. The provider is resolved only in get().
        return new WifiInfoCollectorFactory(contextProvider);
    }
}
