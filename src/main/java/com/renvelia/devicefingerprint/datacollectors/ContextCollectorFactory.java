/*
 * Holds one Context provider and passes its value to FileSystemCollector, the only type this
 * factory creates.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

import javax.inject.Provider;

/**
 * Each get() builds a new FileSystemCollector from the context provider at call time.
 */
public final class ContextCollectorFactory implements di.InstanceFactory {
    public final Provider<Context> contextProvider;

    public ContextCollectorFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new FileSystemCollector(this.contextProvider.get());
    }

    public static ContextCollectorFactory create(Provider<Context> contextProvider) {
        // Static equivalent of the constructor. No Context is resolved until get() is called.
        return new ContextCollectorFactory(contextProvider);
    }
}
