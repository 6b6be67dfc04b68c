/*
 * Returns a new AudioModeCollector on each get(). The Context is resolved from the stored provider
 * during that call.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

import javax.inject.Provider;

public final class AudioModeCollectorFactory implements di.InstanceFactory {
    public final Provider<Context> contextProvider;

    public AudioModeCollectorFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new AudioModeCollector(this.contextProvider.get());
    }

    public static AudioModeCollectorFactory create(Provider<Context> contextProvider) {
        // Static shortcut for the constructor. No Context is obtained until get() runs.
        return new AudioModeCollectorFactory(contextProvider);
    }
}
