package com.renvelia.devicefingerprint.di;

import android.app.Application;

import javax.inject.Provider;

public final class ContextProvider implements rd.b_2 {
  public final MapPayloadHandler module;

  public final Provider<Application> applicationProvider;

  public ContextProvider(MapPayloadHandler module, rd.b_2 applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  /**
   * module.provideContext runs on every get() with the Application current at that call, and this
   * class keeps no result.
   */
  @Override
  public final Object get() {
    return rd.d_2.c(module.provideContext(applicationProvider.get()));
  }

  public static ContextProvider create(MapPayloadHandler module,
      rd.b_2 applicationProvider) {
    return new ContextProvider(module, applicationProvider);
  }
}
