/*
 * A Dagger factory that assembles a DeviceDataPayloadUseCase from a RequestSigner, an
 * RsaEncryptStringUseCase and a StringSanitizer. The caller supplies the signer provider and the
 * session factory, and the sanitizer always comes from the shared KeyCheckerFactory instance.
 */
package com.renvelia.devicefingerprint.usecases;

import javax.inject.Provider;

public final class ReporterFactory implements dagger.internal.Factory {
    public final Provider<StringSanitizer> checkerProvider;
    public final Provider<RequestSigner> fingerprintProvider;
    public final Provider<RsaEncryptStringUseCase> sessionProvider;

    /**
     * The raw provider is stored as the RequestSigner source, so it must yield RequestSigner
     * objects, for example a FingerprintBuilderFactory.
     */
    public ReporterFactory(Provider provider, SessionManagerFactory sessionManagerFactory) {
        KeyCheckerFactory keyCheckerFactory = KeyCheckerFactory.InstanceHolder.INSTANCE;
        this.fingerprintProvider = provider;
        this.sessionProvider = sessionManagerFactory;
        this.checkerProvider = keyCheckerFactory;
    }

    public static ReporterFactory create(Provider provider, SessionManagerFactory sessionManagerFactory) {
        return new ReporterFactory(provider, sessionManagerFactory);
    }

    @Override
    public final Object get() {
        // The arguments go in the order signer, session encryptor, sanitizer.
        return new DeviceDataPayloadUseCase(this.fingerprintProvider.get(), this.sessionProvider.get(), this.checkerProvider.get());
    }
}
