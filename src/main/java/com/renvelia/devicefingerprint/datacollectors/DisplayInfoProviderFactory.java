/*
 * Produces a fresh DisplayInfoProvider on each get() from the Context the stored provider returns
 * at that moment.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

public final class DisplayInfoProviderFactory implements di.InstanceFactory {
    public final javax.inject.Provider<Context> contextProvider;

    public DisplayInfoProviderFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new DisplayInfoProvider(this.contextProvider.get());
    }

    public static DisplayInfoProviderFactory create(javax.inject.Provider<Context> contextProvider) {
        // Static shortcut for the constructor. Nothing is resolved until get() runs.
        return new DisplayInfoProviderFactory(contextProvider);
    }
}
