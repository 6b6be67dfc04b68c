/*
 * Returns a new no-argument BuildInfoProvider per get(). The nested holder keeps one shared
 * factory, created when the holder class is first used.
 */
package com.renvelia.devicefingerprint.datacollectors;

public final class BuildInfoProviderFactory implements di.InstanceFactory {
    @Override
    public final Object get() {
        return new BuildInfoProvider();
    }

    public static final class InstanceHolder {
        public static final BuildInfoProviderFactory INSTANCE = new BuildInfoProviderFactory();
    }
}
