/*
 * Builds a MaxAppCollector from the Context that contextProvider returns, making a new one on
 * every get() call; FingerprintComponent wraps this factory in DoubleCheck, so it keeps one
 * collector per component.
 */
package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors;

import android.content.Context;

import javax.inject.Provider;

public final class MaxCollectorFactoryOne implements dagger.internal.Factory {
  public final Provider<Context> contextProvider;

  public MaxCollectorFactoryOne(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return new MaxAppCollector(contextProvider.get());
  }

  public static MaxCollectorFactoryOne create(Provider<Context> contextProvider) {
    return new MaxCollectorFactoryOne(contextProvider);
  }
}
