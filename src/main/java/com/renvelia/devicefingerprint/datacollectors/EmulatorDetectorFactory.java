/*
 * Returns a new no-argument EmulatorDetector per get(). The nested holder keeps one shared
 * instance of this factory.
 */
package com.renvelia.devicefingerprint.datacollectors;

public final class EmulatorDetectorFactory implements di.InstanceFactory {
    @Override
    public final Object get() {
        return new EmulatorDetector();
    }

    public static final class InstanceHolder {
        public static final EmulatorDetectorFactory INSTANCE = new EmulatorDetectorFactory();
    }
}
