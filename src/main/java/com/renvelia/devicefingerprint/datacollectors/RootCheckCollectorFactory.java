/*
 * Each get() creates a new DebugAndRootChecker from a Context and a VerifyRoot. Both are resolved
 * from their providers on every call and passed in that order.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

import com.renvelia.checkRoot.VerifyRoot;

import javax.inject.Provider;

public final class RootCheckCollectorFactory implements di.InstanceFactory {
    public final Provider<Context> contextProvider;

    public final Provider<VerifyRoot> verifyRootProvider;

    public RootCheckCollectorFactory(
            Provider<Context> contextProvider,
            Provider<VerifyRoot> verifyRootProvider) {
        this.contextProvider = contextProvider;
        this.verifyRootProvider = verifyRootProvider;
    }

    @Override
    public final Object get() {
        // Each get() calls the VerifyRoot provider again, so whether checkers share one instance
        // depends on how that provider is bound.
        return new DebugAndRootChecker(contextProvider.get(), verifyRootProvider.get());
    }

    public static RootCheckCollectorFactory create(
            Provider<Context> contextProvider,
            Provider<VerifyRoot> verifyRootProvider) {
        // Equivalent to the constructor. Both providers are kept unresolved until get().
        return new RootCheckCollectorFactory(contextProvider, verifyRootProvider);
    }
}
