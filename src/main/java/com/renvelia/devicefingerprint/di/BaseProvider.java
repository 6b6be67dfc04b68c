/*
 * Supplies the AppInfo for the fingerprint graph by passing the Context from contextProvider to
 * module.provideAppInfo on each get(). checkNotNullFromProvides turns a null result into a
 * NullPointerException, so callers never receive null.
 */
package com.renvelia.devicefingerprint.di;

import android.content.Context;

import javax.inject.Provider;

public final class BaseProvider implements dagger.internal.Factory {
  public final MapPayloadHandler module;

  public final Provider<Context> contextProvider;

  public BaseProvider(MapPayloadHandler module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideAppInfo(contextProvider.get()));
  }

  public static BaseProvider create(MapPayloadHandler module,
      Provider<Context> contextProvider) {
    return new BaseProvider(module, contextProvider);
  }
}
