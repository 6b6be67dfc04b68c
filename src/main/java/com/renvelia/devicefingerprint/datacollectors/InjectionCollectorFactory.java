/*
 * Builds an EncryptedIdCollector on each get() from two providers, a Context and a
 * KeystoreEncryptor. Both are resolved on every call, in that order. KeystoreEncryptorFactory is
 * one factory that can supply the second dependency.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

import javax.inject.Provider;

public final class InjectionCollectorFactory implements di.InstanceFactory {
    public final Provider<Context> contextProvider;

    public final Provider<KeystoreEncryptor> secondaryProvider;

    public InjectionCollectorFactory(
            Provider<Context> contextProvider,
            Provider<KeystoreEncryptor> secondaryProvider) {
        this.contextProvider = contextProvider;
        this.secondaryProvider = secondaryProvider;
    }

    @Override
    public final Object get() {
        // The KeystoreEncryptor comes from its own provider, so whether collectors share one
        // depends on how that provider is bound.
        return new EncryptedIdCollector(this.contextProvider.get(), this.secondaryProvider.get());
    }

    public static InjectionCollectorFactory create(Provider<Context> contextProvider, Provider<KeystoreEncryptor> secondaryProvider) {
        return new InjectionCollectorFactory(contextProvider, secondaryProvider);
    }
}
