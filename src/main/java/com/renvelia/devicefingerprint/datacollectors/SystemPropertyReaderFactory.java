/*
 * Returns a new no-argument SystemPropertyReader per get(). The nested holder keeps one shared
 * factory, created when the holder is first used.
 */
package com.renvelia.devicefingerprint.datacollectors;

public final class SystemPropertyReaderFactory implements di.InstanceFactory {
    @Override
    public final Object get() {
        return new SystemPropertyReader();
    }

    public static final class InstanceHolder {
        public static final SystemPropertyReaderFactory INSTANCE = new SystemPropertyReaderFactory();
    }
}
