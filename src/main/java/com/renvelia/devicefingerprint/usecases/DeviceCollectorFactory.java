/*
 * A Dagger factory that returns a fresh AesPayloadEncryptor from each get call, with a single
 * shared factory instance kept in InstanceHolder.
 */
package com.renvelia.devicefingerprint.usecases;

public final class DeviceCollectorFactory implements dagger.internal.Factory {
    public DeviceCollectorFactory() {
    }

    public static final class InstanceHolder {
        public static final DeviceCollectorFactory INSTANCE = new DeviceCollectorFactory();
    }

    @Override
    public final Object get() {
        return new AesPayloadEncryptor();
    }
}
