/*
 * Produces a new SigningCertificateCollector per get() from the Context the held provider returns
 * at that moment.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

public final class SigningCertificateCollectorFactory implements di.InstanceFactory {

    public final javax.inject.Provider<Context> contextProvider;

    public SigningCertificateCollectorFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new SigningCertificateCollector(contextProvider.get());
    }

    public static SigningCertificateCollectorFactory create(javax.inject.Provider<Context> contextProvider) {
        // Static shortcut for the constructor. The provider is only stored here.
        return new SigningCertificateCollectorFactory(contextProvider);
    }
}
