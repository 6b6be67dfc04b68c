/*
 * Produces a new AccessibilityServiceChecker on every get() call. It passes in the Context that
 * the stored provider returns at that moment.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

public final class AccessibilityServiceCheckerFactory implements di.InstanceFactory {

    public final javax.inject.Provider<Context> contextProvider;

    public AccessibilityServiceCheckerFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new AccessibilityServiceChecker(contextProvider.get());
    }

    public static AccessibilityServiceCheckerFactory create(javax.inject.Provider<Context> contextProvider) {
        // Static shortcut for the constructor. The provider stays unresolved until get() runs.
        return new AccessibilityServiceCheckerFactory(contextProvider);
    }
}
