/*
 * A Dagger factory that returns a new SecureRandomStringUseCase on each get call, with a shared
 * factory instance in InstanceHolder.
 */
package com.renvelia.devicefingerprint.usecases;

public final class StorageProbeFactory implements dagger.internal.Factory {
    public StorageProbeFactory() {
    }

    public static final class InstanceHolder {
        public static final StorageProbeFactory INSTANCE = new StorageProbeFactory();
    }

    @Override
    public final Object get() {
        return new SecureRandomStringUseCase();
    }
}
