/*
 * A Dagger factory whose get builds a new NDKMappers on each call; one shared factory instance
 * lives in InstanceHolder.
 */
package com.renvelia.devicefingerprint.tools;

public final class NdkMappersFactory implements dagger.internal.Factory {
    public NdkMappersFactory() {
    }

    public static final class InstanceHolder {
        public static final NdkMappersFactory INSTANCE = new NdkMappersFactory();
    }

    @Override
    public final Object get() {
        return new NDKMappers();
    }
}
