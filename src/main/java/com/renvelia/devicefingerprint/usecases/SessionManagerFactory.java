/*
 * A Dagger factory that creates an RsaEncryptStringUseCase around a StringSanitizer from the
 * shared KeyCheckerFactory; ReporterFactory takes an instance of this class as its session
 * provider.
 */
package com.renvelia.devicefingerprint.usecases;

import javax.inject.Provider;

public final class SessionManagerFactory implements dagger.internal.Factory {
    public final Provider<StringSanitizer> checkerProvider;

    public SessionManagerFactory() {
        KeyCheckerFactory keyCheckerFactory = KeyCheckerFactory.InstanceHolder.INSTANCE;
        this.checkerProvider = keyCheckerFactory;
    }

    public static SessionManagerFactory create() {
        return new SessionManagerFactory();
    }

    @Override
    public final Object get() {
        return new RsaEncryptStringUseCase(this.checkerProvider.get());
    }
}
