/*
 * A Dagger factory that produces a new StringSanitizer on each get call; the session and reporter
 * factories use its shared InstanceHolder instance.
 */
package com.renvelia.devicefingerprint.usecases;

public final class KeyCheckerFactory implements dagger.internal.Factory {
    public KeyCheckerFactory() {
    }

    @Override
    public final Object get() {
        return new StringSanitizer();
    }

    public static final class InstanceHolder {
        public static final KeyCheckerFactory INSTANCE = new KeyCheckerFactory();
    }
}
