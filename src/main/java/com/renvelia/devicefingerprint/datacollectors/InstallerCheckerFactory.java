/*
 * Produces a new InstallerChecker per get() call from the Context the held provider returns.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

public final class InstallerCheckerFactory implements di.InstanceFactory {

    public final javax.inject.Provider<Context> contextProvider;

    public InstallerCheckerFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new InstallerChecker(contextProvider.get());
    }

    public static InstallerCheckerFactory create(javax.inject.Provider<Context> contextProvider) {
        // Equivalent to the constructor. The provider stays unresolved until get().
        return new InstallerCheckerFactory(contextProvider);
    }
}
