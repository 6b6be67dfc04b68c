package com.renvelia.devicefingerprint.di;

public final class GsonProvider implements rd.b_2 {
  public final MapPayloadHandler module;

  public GsonProvider(MapPayloadHandler module) {
    this.module = module;
  }

  /**
   * module.provideGson runs on every get(), and this class keeps no result.
   */
  @Override
  public final Object get() {
    return rd.d_2.c(module.provideGson());
  }

  public static GsonProvider create(MapPayloadHandler module) {
    return new GsonProvider(module);
  }
}
