/*
 * Builds a fresh KeystoreEncryptor on each get() from the Context the stored provider returns.
 * InjectionCollectorFactory takes a provider of this type.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

public final class KeystoreEncryptorFactory implements di.InstanceFactory {

    public final javax.inject.Provider<Context> contextProvider;

    public KeystoreEncryptorFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new KeystoreEncryptor(contextProvider.get());
    }

    public static KeystoreEncryptorFactory create(javax.inject.Provider<Context> contextProvider) {
        // Static equivalent of the constructor. No Context is obtained here.
        return new KeystoreEncryptorFactory(contextProvider);
    }
}
