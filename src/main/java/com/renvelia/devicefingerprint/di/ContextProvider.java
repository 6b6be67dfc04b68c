/*
 * Derives the graph's Context from the Application held by applicationProvider through
 * module.provideContext, throwing NullPointerException if that returns null. It sits at the root
 * of FingerprintComponent's chain, where nearly every collector factory reads the cached Context
 * it produces.
 */
package com.renvelia.devicefingerprint.di;

import android.app.Application;

import javax.inject.Provider;

public final class ContextProvider implements dagger.internal.Factory {
  public final MapPayloadHandler module;

  public final Provider<Application> applicationProvider;

  public ContextProvider(MapPayloadHandler module, dagger.internal.Factory applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public final Object get() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideContext(applicationProvider.get()));
  }

  public static ContextProvider create(MapPayloadHandler module,
      dagger.internal.Factory applicationProvider) {
    return new ContextProvider(module, applicationProvider);
  }
}
