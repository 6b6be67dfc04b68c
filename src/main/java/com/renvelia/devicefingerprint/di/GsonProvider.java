/*
 * Supplies the graph's Gson from module.provideGson, throwing NullPointerException on null;
 * FingerprintComponent caches it and shares one instance among its Gson consumers.
 */
package com.renvelia.devicefingerprint.di;

public final class GsonProvider implements dagger.internal.Factory {
  public final MapPayloadHandler module;

  public GsonProvider(MapPayloadHandler module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideGson());
  }

  public static GsonProvider create(MapPayloadHandler module) {
    return new GsonProvider(module);
  }
}
