/*
 * Builds the installed-apps source by handing the Context from contextProvider to
 * module.provideInstalledAppsSource, raising NullPointerException on a null result.
 * FingerprintComponent stores the cached product in installedAppsSourceProvider and passes it to
 * DataMapper.
 */
package com.renvelia.devicefingerprint.di;

import android.content.Context;

import javax.inject.Provider;

public final class NetworkProvider implements dagger.internal.Factory {
  public final MapPayloadHandler module;

  public final Provider<Context> contextProvider;

  public NetworkProvider(MapPayloadHandler module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideInstalledAppsSource(contextProvider.get()));
  }

  public static NetworkProvider create(MapPayloadHandler module,
      Provider<Context> contextProvider) {
    return new NetworkProvider(module, contextProvider);
  }
}
