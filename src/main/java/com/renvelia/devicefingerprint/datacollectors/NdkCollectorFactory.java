/*
 * Each get() creates a new HookDetector from the NDKMappers the stored provider returns. This
 * factory needs no Context.
 */
package com.renvelia.devicefingerprint.datacollectors;

import com.renvelia.devicefingerprint.tools.NDKMappers;

public final class NdkCollectorFactory implements di.InstanceFactory {

    public final javax.inject.Provider<NDKMappers> ndkMappersProvider;

    public NdkCollectorFactory(javax.inject.Provider<NDKMappers> ndkMappersProvider) {
        this.ndkMappersProvider = ndkMappersProvider;
    }

    @Override
    public final Object get() {
        return new HookDetector(ndkMappersProvider.get());
    }

    public static NdkCollectorFactory create(javax.inject.Provider<NDKMappers> ndkMappersProvider) {
        // Static equivalent of the constructor. NDKMappers is not resolved until get() runs.
        return new NdkCollectorFactory(ndkMappersProvider);
    }
}
