/*
 * Builds an EncryptionCollector from the Context that contextProvider returns, making a new one on
 * every get() call; FingerprintComponent wraps this factory in DoubleCheck, so it keeps one
 * collector per component.
 */
package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors;

import android.content.Context;

import javax.inject.Provider;

public final class MaxCollectorFactoryThree implements dagger.internal.Factory {
  public final Provider<Context> contextProvider;

  public MaxCollectorFactoryThree(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return new EncryptionCollector(contextProvider.get());
  }

  public static MaxCollectorFactoryThree create(Provider<Context> contextProvider) {
    return new MaxCollectorFactoryThree(contextProvider);
  }
}
