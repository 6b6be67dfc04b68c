/*
 * Builds a MaxDeviceCollector from the Context that contextProvider returns, a new one on each
 * get(); FingerprintComponent caches it with DoubleCheck in a local provider and passes that only
 * to DataMapper.
 */
package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors;

import android.content.Context;

import javax.inject.Provider;

public final class MaxCollectorFactoryFour implements dagger.internal.Factory {
  public final Provider<Context> contextProvider;

  public MaxCollectorFactoryFour(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return new MaxDeviceCollector(contextProvider.get());
  }

  public static MaxCollectorFactoryFour create(Provider<Context> contextProvider) {
    return new MaxCollectorFactoryFour(contextProvider);
  }
}
