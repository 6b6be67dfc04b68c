/*
 * Returns a new no-argument StandaloneCollector per get(). The nested holder keeps one shared
 * factory instance.
 */
package com.renvelia.devicefingerprint.datacollectors;

public final class StandaloneCollectorFactory implements di.InstanceFactory {
    @Override
    public final Object get() {
        return new StandaloneCollector();
    }

    public static final class InstanceHolder {
        public static final StandaloneCollectorFactory INSTANCE = new StandaloneCollectorFactory();
    }
}
