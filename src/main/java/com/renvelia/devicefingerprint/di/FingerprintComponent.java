package com.renvelia.devicefingerprint.di;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

import com.renvelia.base.AppInfo;
import com.renvelia.base.Environment;
import com.renvelia.autoclickdetection.AutoClickMonitor;
import com.renvelia.autoclickdetection.AutoClickMonitorFactory;
import com.renvelia.devicefingerprint.BureauAPIInternal;
import com.renvelia.devicefingerprint.DataMapper;
import com.renvelia.devicefingerprint.DataMapperFactory;
import com.renvelia.devicefingerprint.DataMonitoring;
import com.renvelia.devicefingerprint.DataMonitoringFactory;
import com.renvelia.devicefingerprint.DeviceFingerprintInjector;
import com.renvelia.devicefingerprint.analytics.AnalyticsServiceImpl;
import com.renvelia.devicefingerprint.analytics.AnalyticsTrackerFactory;
import com.renvelia.devicefingerprint.data.remote.RemoteDataSourceFactory;
import com.renvelia.devicefingerprint.data.remote.RemoteDataSourceImpl;
import com.renvelia.devicefingerprint.datacollectors.CollectorA;
import com.renvelia.devicefingerprint.datacollectors.CollectorA0;
import com.renvelia.devicefingerprint.datacollectors.CollectorB;
import com.renvelia.devicefingerprint.datacollectors.CollectorB0;
import com.renvelia.devicefingerprint.datacollectors.CollectorC;
import com.renvelia.devicefingerprint.datacollectors.CollectorD;
import com.renvelia.devicefingerprint.datacollectors.CollectorD0;
import com.renvelia.devicefingerprint.datacollectors.CollectorD2;
import com.renvelia.devicefingerprint.datacollectors.CollectorE;
import com.renvelia.devicefingerprint.datacollectors.CollectorF0;
import com.renvelia.devicefingerprint.datacollectors.CollectorF02;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryB;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryB0;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryC0;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryE;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryF;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryG;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryH;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryH2;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryI0;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryI2;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryJ;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryJ0;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryK;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryK0;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryL0;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryO;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryP0;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryQ;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryQ0;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryT;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryT2;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryV;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryW;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryX;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryX2;
import com.renvelia.devicefingerprint.datacollectors.CollectorFactoryZ;
import com.renvelia.devicefingerprint.datacollectors.CollectorH0;
import com.renvelia.devicefingerprint.datacollectors.CollectorK0;
import com.renvelia.devicefingerprint.datacollectors.CollectorL;
import com.renvelia.devicefingerprint.datacollectors.CollectorL0;
import com.renvelia.devicefingerprint.datacollectors.CollectorL2;
import com.renvelia.devicefingerprint.datacollectors.CollectorN;
import com.renvelia.devicefingerprint.datacollectors.CollectorN0;
import com.renvelia.devicefingerprint.datacollectors.CollectorO;
import com.renvelia.devicefingerprint.datacollectors.CollectorP;
import com.renvelia.devicefingerprint.datacollectors.CollectorQ;
import com.renvelia.devicefingerprint.datacollectors.CollectorR0;
import com.renvelia.devicefingerprint.datacollectors.CollectorU;
import com.renvelia.devicefingerprint.datacollectors.CollectorUTwo;
import com.renvelia.devicefingerprint.datacollectors.CollectorVZero;
import com.renvelia.devicefingerprint.datacollectors.CollectorX0;
import com.renvelia.devicefingerprint.datacollectors.CollectorY;
import com.renvelia.devicefingerprint.datacollectors.CountSource;
import com.renvelia.devicefingerprint.datacollectors.InstalledAppsSource;
import com.renvelia.devicefingerprint.datacollectors.NdkCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.NdkDataCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.ResolverCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.ResolverCollectorFactoryP;
import com.renvelia.devicefingerprint.datacollectors.ResolverContextCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.RootCheckCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.EncryptionCollector;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxAppCollector;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxBatteryCollector;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxCollectorFactoryFive;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxCollectorFactoryFour;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxCollectorFactoryOne;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxCollectorFactorySix;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxCollectorFactoryThree;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxCollectorFactoryTwo;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxNetworkCollector;
import com.renvelia.devicefingerprint.datacollectors.maxdatacollectors.MaxSensorCollector;
import com.renvelia.devicefingerprint.tools.NDKMappers;
import com.renvelia.devicefingerprint.tools.NdkMappersFactory;
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher;
import com.renvelia.devicefingerprint.usecases.UseCaseA;
import com.renvelia.devicefingerprint.usecases.UseCaseD;
import com.renvelia.devicefingerprint.usecases.UseCaseDFactory;
import com.renvelia.devicefingerprint.usecases.UseCaseF;
import com.renvelia.devicefingerprint.usecases.UseCaseFFactory;
import com.renvelia.devicefingerprint.usecases.UseCaseH;
import com.renvelia.devicefingerprint.usecases.UseCaseJ;
import com.renvelia.devicefingerprint.usecases.UseCaseJFactory;
import com.renvelia.devicefingerprint.usecases.UseCaseL;
import com.renvelia.devicefingerprint.usecases.UseCaseQ;
import com.renvelia.devicefingerprint.usecases.UseCaseRFactory;
import com.renvelia.devicefingerprint.usecases.UseCaseS;
import com.renvelia.devicefingerprint.usecases.UseCaseU;
import com.google.gson.Gson;

import javax.inject.Provider;

/**
 * Wires the fingerprint object graph. Every field is filled once in initialize, in dependency
 * order, and inject then reads them.
 */
public final class FingerprintComponent {
  public Provider<CollectorA> collectorAProvider;
  public Provider<CollectorD> collectorDProvider;
  public Provider<CollectorL2> collectorL2Provider;
  public Provider<NDKMappers> ndkMappersProvider;
  public CollectorFactoryK collectorFactoryK;
  public Provider<CollectorE> collectorEProvider;
  public Provider<CollectorN0> collectorN0Provider;
  public Provider<CollectorX0> collectorX0Provider;
  public Provider<CollectorL0> collectorL0Provider;
  public Provider<CollectorP> collectorPProvider;
  public Provider<CollectorK0> collectorK0Provider;
  public Provider<AnalyticsServiceImpl> analyticsServiceProvider;
  public CollectorFactoryZ collectorFactoryZ;
  public CollectorFactoryB collectorFactoryB;
  public Provider<CollectorF0> collectorF0Provider;
  public Provider<CollectorA0> collectorA0Provider;
  public Provider<MaxSensorCollector> maxSensorCollectorProvider;
  public Provider<MaxBatteryCollector> maxBatteryCollectorProvider;
  public Provider<MaxAppCollector> maxAppCollectorProvider;
  public Provider<MaxNetworkCollector> maxNetworkCollectorProvider;
  public Provider<EncryptionCollector> encryptionCollectorProvider;
  public Provider<DataMonitoring> dataMonitoringProvider;
  public Provider<DataMapper> dataMapperProvider;
  public Provider<AutoClickMonitor> autoClickMonitorProvider;
  public Provider<UseCaseF> useCaseFProvider;
  public Provider<UseCaseJ> useCaseJProvider;
  public dagger.internal.Factory environmentProvider;
  public Provider<UseCaseD> useCaseDProvider;
  public Provider<IOCoroutineDispatcher> ioDispatcherProvider;
  public Provider<Gson> gsonProvider;
  public Provider<RemoteDataSourceImpl> remoteDataSourceProvider;
  public dagger.internal.Factory applicationProvider;
  public Provider<Context> contextProvider;
  public Provider<ContentResolver> contentResolverProvider;
  public Provider<CollectorL> collectorLProvider;
  public Provider<CollectorN> collectorNProvider;
  public Provider<CollectorB> collectorBProvider;
  public Provider<CollectorVZero> collectorVZeroProvider;
  public Provider<CountSource> countSourceProvider;
  public Provider<CollectorUTwo> collectorUTwoProvider;
  public Provider<CollectorQ> collectorQProvider;
  public Provider<InstalledAppsSource> installedAppsSourceProvider;
  public Provider<CollectorR0> collectorR0Provider;
  public Provider<CollectorF02> collectorF02Provider;
  public Provider<CollectorO> collectorOProvider;
  public Provider<CollectorY> collectorYProvider;
  public Provider<CollectorB0> collectorB0Provider;
  public Provider<CollectorD2> collectorD2Provider;
  public Provider<CollectorU> collectorUProvider;
  public Provider<CollectorH0> collectorH0Provider;
  public Provider<CollectorC> collectorCProvider;
  public Provider<CollectorD0> collectorD0Provider;
  public Provider<AppInfo> appInfoProvider;

  public FingerprintComponent(MapPayloadHandler module, Application application, Environment environment) {
    initialize(module, application, environment);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Factories copy the provider references they are handed. A field must therefore be assigned
   * before any create call that takes it, or the factory keeps null.
   */
  public final void initialize(MapPayloadHandler module, Application application, Environment environment) {
    environmentProvider = dagger.internal.InstanceFactory.create(environment);
    // This is built from this component's own MapPayloadHandler. It is a different provider object
    // from the one in DataCollectorComponent.
    ioDispatcherProvider = dagger.internal.DoubleCheck.provider(UseCaseProvider.create(module));
    Provider gson = gsonProvider = dagger.internal.DoubleCheck.provider(GsonProvider.create(module));
    // This reads environmentProvider, ioDispatcherProvider and gson, which are all set just above.
    // Moving it earlier would hand the factory nulls.
    remoteDataSourceProvider = dagger.internal.DoubleCheck.provider(RemoteDataSourceFactory.create(environmentProvider, ioDispatcherProvider, gson));
    // The nested assignments set applicationProvider, then contextProvider, then
    // contentResolverProvider, all before collectorLProvider. Nearly every later line reads
    // contextProvider, so this line must stay ahead of them.
    collectorLProvider = dagger.internal.DoubleCheck.provider(ResolverCollectorFactoryP.create(contentResolverProvider = dagger.internal.DoubleCheck.provider(ContentResolverProvider.create(module, contextProvider = dagger.internal.DoubleCheck.provider(ContextProvider.create(module, applicationProvider = dagger.internal.InstanceFactory.create(application)))))));
    collectorNProvider = dagger.internal.DoubleCheck.provider(CollectorFactoryQ.create(contextProvider));
    collectorBProvider = dagger.internal.DoubleCheck.provider(CollectorFactoryF.InstanceHolder.INSTANCE);
    collectorVZeroProvider = dagger.internal.DoubleCheck.provider(CollectorFactoryW.InstanceHolder.INSTANCE);
    countSourceProvider = dagger.internal.DoubleCheck.provider(CollectorProvider.create(module, contextProvider));
    collectorUTwoProvider = dagger.internal.DoubleCheck.provider(ResolverCollectorFactory.create(contentResolverProvider));
    collectorQProvider = dagger.internal.DoubleCheck.provider(CollectorFactoryX2.create(contextProvider));
    installedAppsSourceProvider = dagger.internal.DoubleCheck.provider(NetworkProvider.create(module, contextProvider));
    collectorR0Provider = dagger.internal.DoubleCheck.provider(ResolverContextCollectorFactory.create(contentResolverProvider, contextProvider));
    collectorF02Provider = dagger.internal.DoubleCheck.provider(CollectorFactoryI0.create(contextProvider));
    collectorOProvider = dagger.internal.DoubleCheck.provider(CollectorFactoryT2.InstanceHolder.INSTANCE);
    // This provider is kept local because only CollectorFactoryB0 receives it.
    Provider collectorVProvider = dagger.internal.DoubleCheck.provider(CollectorFactoryV.create(contextProvider));
    collectorYProvider = dagger.internal.DoubleCheck.provider(CollectorFactoryB0.create(contextProvider, collectorVProvider));
    // This provider is kept local because only RootCheckCollectorFactory receives it.
    Provider verifyRootProvider = dagger.internal.DoubleCheck.provider(RootVerifierProvider.create(module, contextProvider));
    collectorB0Provider = dagger.internal.DoubleCheck.provider(RootCheckCollectorFactory.create(contextProvider, verifyRootProvider));
    collectorD2Provider = dagger.internal.DoubleCheck.provider(CollectorFactoryH2.create(contextProvider));
    collectorUProvider = dagger.internal.DoubleCheck.provider(CollectorFactoryX.create(contextProvider));
    collectorH0Provider = dagger.internal.DoubleCheck.provider(CollectorFactoryK0.create(contextProvider));
    collectorCProvider = dagger.internal.DoubleCheck.provider(CollectorFactoryG.create(contextProvider));
    collectorD0Provider = dagger.internal.DoubleCheck.provider(CollectorFactoryI2.create(contextProvider));
    // This must come before analyticsServiceProvider and dataMonitoringProvider, since both take
    // appInfoProvider.
    appInfoProvider = dagger.internal.DoubleCheck.provider(BaseProvider.create(module, contextProvider));
    collectorAProvider = dagger.internal.DoubleCheck.provider(CollectorFactoryE.create(contextProvider));
    collectorDProvider = dagger.internal.DoubleCheck.provider(CollectorFactoryH.create(contextProvider));
    collectorL2Provider = dagger.internal.DoubleCheck.provider(CollectorFactoryO.create(contextProvider));
    // This must be set before the two NDK collector factories, DataMonitoring and DataMapper,
    // because they all take this same provider object.
    ndkMappersProvider = dagger.internal.DoubleCheck.provider(NdkMappersFactory.InstanceHolder.INSTANCE);
    // unscoped: a new instance on every get()
    collectorFactoryK = CollectorFactoryK.create(contextProvider);
    collectorEProvider = dagger.internal.DoubleCheck.provider(NdkCollectorFactory.create(ndkMappersProvider));
    collectorN0Provider = dagger.internal.DoubleCheck.provider(NdkDataCollectorFactory.create(contextProvider, ndkMappersProvider));
    collectorX0Provider = dagger.internal.DoubleCheck.provider(CollectorFactoryC0.create(contextProvider));
    collectorL0Provider = dagger.internal.DoubleCheck.provider(CollectorFactoryP0.create(contextProvider));
    collectorPProvider = dagger.internal.DoubleCheck.provider(CollectorFactoryT.create(contextProvider));
    collectorK0Provider = dagger.internal.DoubleCheck.provider(CollectorFactoryL0.InstanceHolder.INSTANCE);
    // The CollectorFactoryJ provider is built inline and held nowhere else, so only the analytics
    // service gets it. remoteDataSourceProvider and appInfoProvider must already be assigned.
    analyticsServiceProvider = dagger.internal.DoubleCheck.provider(AnalyticsTrackerFactory.create(dagger.internal.DoubleCheck.provider(CollectorFactoryJ.create(contextProvider)), ioDispatcherProvider, appInfoProvider, (Provider) remoteDataSourceProvider));
    // Like collectorFactoryK, these two are stored as bare factories without going through
    // DoubleCheck.provider.
    collectorFactoryZ = CollectorFactoryZ.create(contextProvider);
    collectorFactoryB = CollectorFactoryB.create(contextProvider);
    collectorF0Provider = dagger.internal.DoubleCheck.provider(CollectorFactoryQ0.create(contextProvider));
    collectorA0Provider = dagger.internal.DoubleCheck.provider(CollectorFactoryJ0.create(contextProvider));
    // The class numbering does not follow the collector built. Six builds sensor, Five battery,
    // One app, Two network, Three encryption and Four device.
    maxSensorCollectorProvider = dagger.internal.DoubleCheck.provider(MaxCollectorFactorySix.create(contextProvider));
    maxBatteryCollectorProvider = dagger.internal.DoubleCheck.provider(MaxCollectorFactoryFive.create(contextProvider));
    maxAppCollectorProvider = dagger.internal.DoubleCheck.provider(MaxCollectorFactoryOne.create(contextProvider));
    maxNetworkCollectorProvider = dagger.internal.DoubleCheck.provider(MaxCollectorFactoryTwo.create(contextProvider));
    encryptionCollectorProvider = dagger.internal.DoubleCheck.provider(MaxCollectorFactoryThree.create(contextProvider));
    // This provider is held only locally, and DataMonitoring is its sole consumer.
    Provider maxDeviceCollectorProvider = dagger.internal.DoubleCheck.provider(MaxCollectorFactoryFour.create(contextProvider));
    // The arguments are positional and must match the parameter order of
    // DataMonitoringFactory.create. The raw (Provider) casts turn off generic checks, so two
    // swapped arguments still compile.
    Provider dataMonitoring = dataMonitoringProvider = dagger.internal.DoubleCheck.provider(DataMonitoringFactory.create(contextProvider, collectorLProvider, (Provider) collectorNProvider, (Provider) collectorBProvider,
        (Provider) collectorVZeroProvider, countSourceProvider, collectorUTwoProvider, collectorQProvider, installedAppsSourceProvider, (Provider) collectorR0Provider, collectorF02Provider, collectorOProvider, collectorYProvider, collectorB0Provider, collectorD2Provider, collectorUProvider, collectorH0Provider, (Provider) collectorCProvider, (Provider) collectorD0Provider, appInfoProvider, collectorAProvider, collectorDProvider, collectorL2Provider, ndkMappersProvider,
        collectorFactoryK, collectorEProvider, collectorN0Provider, collectorX0Provider, collectorL0Provider, (Provider) collectorPProvider, (Provider) collectorK0Provider, (Provider) analyticsServiceProvider, collectorFactoryZ, collectorFactoryB, collectorF0Provider, collectorA0Provider, maxSensorCollectorProvider, maxBatteryCollectorProvider, maxAppCollectorProvider, maxNetworkCollectorProvider, encryptionCollectorProvider, maxDeviceCollectorProvider));
    // This shares the collectorF02, collectorR0, collectorB0 and ndkMappers provider objects with
    // DataMonitoring. It also takes the DataMonitoring provider itself, so it must follow the line
    // above.
    dataMapperProvider = dagger.internal.DoubleCheck.provider(DataMapperFactory.create(contextProvider, ioDispatcherProvider, collectorF02Provider, (Provider) collectorR0Provider, collectorB0Provider, ndkMappersProvider, dataMonitoring, collectorF0Provider));
    // This takes the Application provider directly, not contextProvider. analyticsServiceProvider
    // must already be set.
    autoClickMonitorProvider = dagger.internal.DoubleCheck.provider(AutoClickMonitorFactory.create(applicationProvider, (Provider) analyticsServiceProvider, ioDispatcherProvider));
    useCaseFProvider = dagger.internal.DoubleCheck.provider(UseCaseFFactory.create());
    // This is passed to UseCaseJFactory as is, without DoubleCheck.provider.
    UseCaseRFactory useCaseRFactory = UseCaseRFactory.create();
    useCaseJProvider = dagger.internal.DoubleCheck.provider(UseCaseJFactory.create(useCaseFProvider, useCaseRFactory));
    useCaseDProvider = dagger.internal.DoubleCheck.provider(UseCaseDFactory.create(gsonProvider));
  }

  /**
   * Throws ClassCastException unless target is a BureauAPIInternal. Each value is fetched from its
   * provider on every call.
   */
  public final void inject(Object target) {
    BureauAPIInternal internal = (BureauAPIInternal) target;
    DeviceFingerprintInjector.injectRemoteDataSource(internal, remoteDataSourceProvider.get());
    DeviceFingerprintInjector.injectDataMonitoring(internal, dataMonitoringProvider.get());
    DeviceFingerprintInjector.injectIoDispatcher(internal, ioDispatcherProvider.get());
    DeviceFingerprintInjector.injectDataMapper(internal, dataMapperProvider.get());
    DeviceFingerprintInjector.injectGson(internal, gsonProvider.get());
    DeviceFingerprintInjector.injectAnalyticsService(internal, analyticsServiceProvider.get());
    DeviceFingerprintInjector.injectAutoClickMonitor(internal, autoClickMonitorProvider.get());
    DeviceFingerprintInjector.injectUseCaseJ(internal, useCaseJProvider.get());
    DeviceFingerprintInjector.injectUseCaseD(internal, useCaseDProvider.get());
    // UseCaseL and its four parts are built with new on each inject call, outside the provider
    // graph.
    DeviceFingerprintInjector.injectUseCaseL(internal,
        new UseCaseL(new UseCaseU(),
        new UseCaseH(), new UseCaseS(),
        new UseCaseQ(new UseCaseA())));
  }

  public static final class Builder {
    /**
     * Only application and environment reach the component, while credentialId and enableLogging
     * go to Preconditions.checkNotNull alone. Each call makes a new MapPayloadHandler and a new graph.
     */
    public final FingerprintComponent create(Application application, Environment environment, String credentialId, boolean enableLogging) {
      dagger.internal.Preconditions.checkNotNull(application);
      dagger.internal.Preconditions.checkNotNull(environment);
      dagger.internal.Preconditions.checkNotNull(credentialId);
      dagger.internal.Preconditions.checkNotNull(enableLogging);
      return new FingerprintComponent(new MapPayloadHandler(), application, environment);
    }
  }
}
