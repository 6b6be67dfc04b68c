/*
 * Builds DataMonitoring objects for dependency injection. It keeps one provider per DataMonitoring
 * constructor argument, and get pulls one value from each and passes them on in a fixed order. The
 * values include a DataMapper, the type DeviceFingerprintFactory builds, together with several
 * collector types that DataMapper also takes. As in that factory, the constructor, create and get
 * share one parameter order that differs from the field order.
 */
package com.renvelia.devicefingerprint;

import android.content.Context;

import com.renvelia.devicefingerprint.datacollectors.AdbCollector;
import com.renvelia.devicefingerprint.datacollectors.DebugAndRootChecker;
import com.renvelia.devicefingerprint.datacollectors.FileSystemCollector;
import com.renvelia.devicefingerprint.datacollectors.LocationInfoProvider;
import com.renvelia.devicefingerprint.tools.NDKMappers;
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher;

import javax.inject.Provider;

/**
 * The raw Factory type makes get return Object, so a caller must cast the result to
 * DataMonitoring.
 */
public final class FingerprintSessionFactory implements dagger.internal.Factory {
  public final Provider<Context> context;
  public final Provider<IOCoroutineDispatcher> fingerprintUseCase;
  public final Provider<DataMapper> fingerprintCollector;
  public final Provider<DebugAndRootChecker> batteryCollector;
  public final Provider<FileSystemCollector> fileSystemCollector;
  public final Provider<AdbCollector> screenCollector;
  public final Provider<LocationInfoProvider> processCollector;
  public final Provider<NDKMappers> ndkMappers;

  /**
   * The parameter order here is what get and create follow. For example, fileSystemCollector is
   * third and fingerprintCollector seventh, while the fields are declared in a different order.
   */
  public FingerprintSessionFactory(Provider<Context> context,
      Provider<IOCoroutineDispatcher> fingerprintUseCase,
      Provider<FileSystemCollector> fileSystemCollector,
      Provider<AdbCollector> screenCollector,
      Provider<DebugAndRootChecker> batteryCollector,
      Provider<NDKMappers> ndkMappers,
      Provider<DataMapper> fingerprintCollector,
      Provider<LocationInfoProvider> processCollector) {
    this.context = context;
    this.fingerprintUseCase = fingerprintUseCase;
    this.fingerprintCollector = fingerprintCollector;
    this.batteryCollector = batteryCollector;
    this.fileSystemCollector = fileSystemCollector;
    this.screenCollector = screenCollector;
    this.processCollector = processCollector;
    this.ndkMappers = ndkMappers;
  }

  @Override
  public final Object get() {
    // A new DataMonitoring is built on every call, and the providers are asked left to right. If
    // one throws, the later providers are not called and nothing is built.
    return new DataMonitoring(context.get(), fingerprintUseCase.get(), fileSystemCollector.get(),
        screenCollector.get(), batteryCollector.get(), ndkMappers.get(),
        fingerprintCollector.get(), processCollector.get());
  }

  /**
   * Forwards its arguments unchanged to the constructor. Each call returns a new factory and keeps
   * no cache.
   */
  public static FingerprintSessionFactory create(Provider<Context> context,
      Provider<IOCoroutineDispatcher> fingerprintUseCase,
      Provider<FileSystemCollector> fileSystemCollector,
      Provider<AdbCollector> screenCollector,
      Provider<DebugAndRootChecker> batteryCollector,
      Provider<NDKMappers> ndkMappers,
      Provider<DataMapper> fingerprintCollector,
      Provider<LocationInfoProvider> processCollector) {
    return new FingerprintSessionFactory(
        context, fingerprintUseCase, fileSystemCollector, screenCollector, batteryCollector,
        ndkMappers, fingerprintCollector, processCollector
    );
  }
}
