/*
 * Builds a MaxSensorCollector from the Context that contextProvider returns, making a new one on
 * every get() call; FingerprintComponent wraps this factory in DoubleCheck, so it keeps one
 * collector per component.
 */
package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors;

import android.content.Context;

import javax.inject.Provider;

public final class MaxCollectorFactorySix implements dagger.internal.Factory {
  public final Provider<Context> contextProvider;

  public MaxCollectorFactorySix(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return new MaxSensorCollector(contextProvider.get());
  }

  public static MaxCollectorFactorySix create(Provider<Context> contextProvider) {
    return new MaxCollectorFactorySix(contextProvider);
  }
}
