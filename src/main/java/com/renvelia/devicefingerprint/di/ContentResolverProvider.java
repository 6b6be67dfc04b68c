/*
 * Turns the graph's Context into a ContentResolver through module.provideContentResolver,
 * rejecting a null result with a NullPointerException. FingerprintComponent caches the result and
 * feeds it to the Android ID collector, the resolver collector and the resolver-with-context
 * collector factories.
 */
package com.renvelia.devicefingerprint.di;

import android.content.Context;

import javax.inject.Provider;

public final class ContentResolverProvider implements dagger.internal.Factory {
  public final MapPayloadHandler module;

  public final Provider<Context> contextProvider;

  public ContentResolverProvider(MapPayloadHandler module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideContentResolver(contextProvider.get()));
  }

  public static ContentResolverProvider create(MapPayloadHandler module,
      Provider<Context> contextProvider) {
    return new ContentResolverProvider(module, contextProvider);
  }
}
