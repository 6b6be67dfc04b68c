package com.renvelia.devicefingerprint.datacollectors;

import android.content.ContentResolver;

import javax.inject.Provider;

/**
 * Each get() resolves the ContentResolver provider and returns a new LocationCollector; no
 * instance is cached here.
 */
public final class ResolverCollectorFactory implements di.InstanceFactory {
    public final Provider<ContentResolver> resolverProvider;

    public ResolverCollectorFactory(Provider<ContentResolver> resolverProvider) {
        this.resolverProvider = resolverProvider;
    }

    @Override
    public final Object get() {
        return new LocationCollector(this.resolverProvider.get());
    }

    public static ResolverCollectorFactory create(Provider<ContentResolver> resolverProvider) {
        return new ResolverCollectorFactory(resolverProvider);
    }
}
