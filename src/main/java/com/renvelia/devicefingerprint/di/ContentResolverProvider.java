package com.renvelia.devicefingerprint.di;

import android.content.Context;

import javax.inject.Provider;

public final class ContentResolverProvider implements rd.b_2 {
  public final MapPayloadHandler module;

  public final Provider<Context> contextProvider;

  public ContentResolverProvider(MapPayloadHandler module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * module.provideContentResolver runs on every get() with the Context current at that call, and
   * this class keeps no result.
   */
  @Override
  public final Object get() {
    return rd.d_2.c(module.provideContentResolver(contextProvider.get()));
  }

  public static ContentResolverProvider create(MapPayloadHandler module,
      Provider<Context> contextProvider) {
    return new ContentResolverProvider(module, contextProvider);
  }
}
