/*
 * Injects a single IO coroutine dispatcher into BehaviouralDataMetrics objects. Builder.create
 * checks the environment and builds a component around a new MapPayloadHandler, and initialize
 * wraps UseCaseProvider in DoubleCheck so the dispatcher is created once, on the first inject, and
 * reused.
 */
package com.renvelia.devicefingerprint.di;

import com.renvelia.base.Environment;
import com.renvelia.behavioural.BehaviouralDataMetrics;
import com.renvelia.behavioural.BehaviouralInjector;
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher;

import javax.inject.Provider;

public final class DataCollectorComponent {
  public Provider<IOCoroutineDispatcher> ioDispatcherProvider;

  public DataCollectorComponent(MapPayloadHandler module) {
    initialize(module);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(MapPayloadHandler module) {
    ioDispatcherProvider = dagger.internal.DoubleCheck.provider(UseCaseProvider.create(module));
  }

  public final void inject(Object dataMetrics) {
    // The cast throws ClassCastException for any other type, and every call on one component
    // passes the same cached dispatcher.
    BehaviouralInjector.injectIoDispatcher((BehaviouralDataMetrics) dataMetrics, ioDispatcherProvider.get());
  }

  public static final class Builder {
    public final DataCollectorComponent create(Environment environment) {
      // The environment goes only to Preconditions.checkNotNull. The component is built from a fresh
      // MapPayloadHandler and never receives it.
      dagger.internal.Preconditions.checkNotNull(environment);
      return new DataCollectorComponent(new MapPayloadHandler());
    }
  }
}
