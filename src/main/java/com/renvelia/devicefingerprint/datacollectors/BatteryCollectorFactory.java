/*
 * Each get() creates a new BatteryStateCollector from the stored Context provider. The factory and
 * the type it returns have different names.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

import javax.inject.Provider;

public final class BatteryCollectorFactory implements di.InstanceFactory {
    public final Provider<Context> contextProvider;

    public BatteryCollectorFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new BatteryStateCollector(contextProvider.get());
    }

    public static BatteryCollectorFactory create(Provider<Context> contextProvider) {
        // Equivalent to the constructor. The provider is saved unresolved for later get() calls.
        return new BatteryCollectorFactory(contextProvider);
    }
}
