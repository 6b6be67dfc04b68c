/*
 * A Dagger factory that builds a RequestSigner from an AesPayloadEncryptor and a
 * SecureRandomStringUseCase, taking both from the shared singleton factories of those types.
 */
package com.renvelia.devicefingerprint.usecases;

import javax.inject.Provider;

public final class FingerprintBuilderFactory implements dagger.internal.Factory {
    public final Provider<AesPayloadEncryptor> collectorProvider;
    public final Provider<SecureRandomStringUseCase> storageProvider;

    public FingerprintBuilderFactory() {
        DeviceCollectorFactory deviceCollectorFactory = DeviceCollectorFactory.InstanceHolder.INSTANCE;
        StorageProbeFactory storageProbeFactory = StorageProbeFactory.InstanceHolder.INSTANCE;
        this.collectorProvider = deviceCollectorFactory;
        this.storageProvider = storageProbeFactory;
    }

    public static FingerprintBuilderFactory create() {
        return new FingerprintBuilderFactory();
    }

    @Override
    public final Object get() {
        // Both providers are asked again on every call, and each of their factories builds a new
        // object, so every RequestSigner gets its own encryptor and random-string helper.
        return new RequestSigner(this.collectorProvider.get(), this.storageProvider.get());
    }
}
