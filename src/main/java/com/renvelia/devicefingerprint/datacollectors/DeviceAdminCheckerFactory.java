/*
 * Returns a new DeviceAdminChecker on each get(), using the Context the held provider gives at
 * call time.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.Context;

public final class DeviceAdminCheckerFactory implements di.InstanceFactory {
    public final javax.inject.Provider<Context> contextProvider;

    public DeviceAdminCheckerFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new DeviceAdminChecker(this.contextProvider.get());
    }

    public static DeviceAdminCheckerFactory create(javax.inject.Provider<Context> contextProvider) {
        // Shortcut for the constructor. The provider is stored but not resolved here.
        return new DeviceAdminCheckerFactory(contextProvider);
    }
}
