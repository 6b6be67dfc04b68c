/*
 * Obtains the value of module.provideVerifyRoot using the Context from contextProvider, and throws
 * NullPointerException if the module returns null. FingerprintComponent keeps its cached provider
 * local and hands it only to RootCheckCollectorFactory.
 */
package com.renvelia.devicefingerprint.di;

import android.content.Context;

import javax.inject.Provider;

public final class RootVerifierProvider implements dagger.internal.Factory {
  public final MapPayloadHandler module;

  public final Provider<Context> contextProvider;

  public RootVerifierProvider(MapPayloadHandler module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideVerifyRoot(contextProvider.get()));
  }

  public static RootVerifierProvider create(MapPayloadHandler module,
      Provider<Context> contextProvider) {
    return new RootVerifierProvider(module, contextProvider);
  }
}
