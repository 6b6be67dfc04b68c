/*
 * Builds a new TestLocationInfoProvider on every get() from the Context the held provider returns
 * at call time.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

import javax.inject.Provider;

public final class TestLocationInfoProviderFactory implements di.InstanceFactory {

    public final Provider<Context> contextProvider;

    public TestLocationInfoProviderFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new TestLocationInfoProvider(contextProvider.get());
    }

    public static TestLocationInfoProviderFactory create(Provider<Context> contextProvider) {
        // Shortcut for the constructor. The provider is stored unresolved for later calls.
        return new TestLocationInfoProviderFactory(contextProvider);
    }
}
