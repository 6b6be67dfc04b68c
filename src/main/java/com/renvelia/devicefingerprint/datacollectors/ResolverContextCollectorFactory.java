/*
 * Pairs a ContentResolver provider with a Context provider to build AdbCollector instances, and
 * keeps no other state.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.ContentResolver;
import android.content.Context;

import javax.inject.Provider;

/**
 * Each get() builds a new AdbCollector from a ContentResolver and a Context, in that order.
 * Both providers are resolved per call.
 */
public final class ResolverContextCollectorFactory implements di.InstanceFactory {
    /**
     * This field spells out javax.inject.Provider in full while the next uses the imported
     * Provider. Both name the same type.
     */
    public final javax.inject.Provider<ContentResolver> resolverProvider;

    public final Provider<Context> contextProvider;

    public ResolverContextCollectorFactory(
            javax.inject.Provider<ContentResolver> resolverProvider,
            Provider<Context> contextProvider) {
        this.resolverProvider = resolverProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new AdbCollector(resolverProvider.get(), contextProvider.get());
    }

    public static ResolverContextCollectorFactory create(
            javax.inject.Provider<ContentResolver> resolverProvider,
            Provider<Context> contextProvider) {
        // Static shortcut for the constructor. Neither provider is resolved here.
        return new ResolverContextCollectorFactory(resolverProvider, contextProvider);
    }
}
