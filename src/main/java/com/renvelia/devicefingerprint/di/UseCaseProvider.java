/*
 * Supplies the IO coroutine dispatcher from module.provideIoDispatcher, throwing
 * NullPointerException on null; both components wrap it in DoubleCheck, so each caches its own.
 */
package com.renvelia.devicefingerprint.di;

public final class UseCaseProvider implements dagger.internal.Factory {
  public final MapPayloadHandler module;

  public UseCaseProvider(MapPayloadHandler module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideIoDispatcher());
  }

  public static UseCaseProvider create(MapPayloadHandler module) {
    return new UseCaseProvider(module);
  }
}
