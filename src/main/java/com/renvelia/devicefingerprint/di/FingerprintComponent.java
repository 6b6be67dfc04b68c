/*
 * Wires the device fingerprint object graph for one Application and Environment and hands the
 * finished objects to a BureauAPIInternal. initialize builds a chain of javax.inject providers,
 * most wrapped in DoubleCheck so each yields one cached instance per component, with
 * contextProvider and contentResolverProvider feeding most collectors. The collectors all converge
 * on the DataMapper provider, which the session provider consumes in turn. The DoubleCheck
 * wrappers defer construction until inject first calls get(). initialize must assign each provider
 * before any later line passes it on, because each create() call receives the field's value at
 * that moment.
 */
package com.renvelia.devicefingerprint.di;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import com.google.gson.Gson;
import com.renvelia.autoclickdetection.AutoClickMonitor;
import com.renvelia.autoclickdetection.AutoClickMonitorFactory;
import com.renvelia.base.AppInfo;
import com.renvelia.base.Environment;
import com.renvelia.devicefingerprint.BureauAPIInternal;
import com.renvelia.devicefingerprint.DataMapper;
import com.renvelia.devicefingerprint.DataMonitoring;
import com.renvelia.devicefingerprint.DeviceFingerprintFactory;
import com.renvelia.devicefingerprint.DeviceFingerprintInjector;
import com.renvelia.devicefingerprint.FingerprintSessionFactory;
import com.renvelia.devicefingerprint.analytics.AnalyticsServiceImpl;
import com.renvelia.devicefingerprint.analytics.AnalyticsTrackerFactory;
import com.renvelia.devicefingerprint.data.remote.RemoteDataSourceFactory;
import com.renvelia.devicefingerprint.data.remote.RemoteDataSourceImpl;
import com.renvelia.devicefingerprint.datacollectors.AccessibilityServiceCheckerFactory;
import com.renvelia.devicefingerprint.datacollectors.AdbCollector;
import com.renvelia.devicefingerprint.datacollectors.AdvertisingIdProvider;
import com.renvelia.devicefingerprint.datacollectors.AdvertisingIdProviderFactory;
import com.renvelia.devicefingerprint.datacollectors.AndroidIdProvider;
import com.renvelia.devicefingerprint.datacollectors.AndroidIdProviderFactory;
import com.renvelia.devicefingerprint.datacollectors.AppFrameworkDetectorFactory;
import com.renvelia.devicefingerprint.datacollectors.AppSetIdProvider;
import com.renvelia.devicefingerprint.datacollectors.AppSetIdProviderFactory;
import com.renvelia.devicefingerprint.datacollectors.AudioModeCollector;
import com.renvelia.devicefingerprint.datacollectors.AudioModeCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.BatteryCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.BatteryInfoProviderFactory;
import com.renvelia.devicefingerprint.datacollectors.BuildInfoProviderFactory;
import com.renvelia.devicefingerprint.datacollectors.CameraInfoSource;
import com.renvelia.devicefingerprint.datacollectors.CameraInjectionInfoProviderFactory;
import com.renvelia.devicefingerprint.datacollectors.ContextCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.CountSource;
import com.renvelia.devicefingerprint.datacollectors.DebugAndRootChecker;
import com.renvelia.devicefingerprint.datacollectors.DeviceAdminChecker;
import com.renvelia.devicefingerprint.datacollectors.DeviceAdminCheckerFactory;
import com.renvelia.devicefingerprint.datacollectors.DeviceInfoSource;
import com.renvelia.devicefingerprint.datacollectors.DeviceStateSource;
import com.renvelia.devicefingerprint.datacollectors.DisplayInfoProvider;
import com.renvelia.devicefingerprint.datacollectors.DisplayInfoProviderFactory;
import com.renvelia.devicefingerprint.datacollectors.EmulatorDetectorFactory;
import com.renvelia.devicefingerprint.datacollectors.EncryptedIdCollector;
import com.renvelia.devicefingerprint.datacollectors.EnvironmentChecker;
import com.renvelia.devicefingerprint.datacollectors.FeatureCheck;
import com.renvelia.devicefingerprint.datacollectors.FileSystemCollector;
import com.renvelia.devicefingerprint.datacollectors.HasFeature;
import com.renvelia.devicefingerprint.datacollectors.HookDetector;
import com.renvelia.devicefingerprint.datacollectors.InjectionCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.InstalledAppsSource;
import com.renvelia.devicefingerprint.datacollectors.InstalledPackagesCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.InstallerChecker;
import com.renvelia.devicefingerprint.datacollectors.InstallerCheckerFactory;
import com.renvelia.devicefingerprint.datacollectors.KeystoreEncryptorFactory;
import com.renvelia.devicefingerprint.datacollectors.LocationCollector;
import com.renvelia.devicefingerprint.datacollectors.LocationInfoProvider;
import com.renvelia.devicefingerprint.datacollectors.LocationInfoProviderFactory;
import com.renvelia.devicefingerprint.datacollectors.NdkCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.NdkDataCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.PropertyMapSource;
import com.renvelia.devicefingerprint.datacollectors.ResolverCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.ResolverContextCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.RootCheckCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.ScreenInfoSource;
import com.renvelia.devicefingerprint.datacollectors.SigningCertificateCollector;
import com.renvelia.devicefingerprint.datacollectors.SigningCertificateCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.StandaloneCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.StorageIdProvider;
import com.renvelia.devicefingerprint.datacollectors.StorageIdProviderFactory;
import com.renvelia.devicefingerprint.datacollectors.SystemInfoCollectorFactory;
import com.renvelia.devicefingerprint.datacollectors.SystemPropertyReader;
import com.renvelia.devicefingerprint.datacollectors.SystemPropertyReaderFactory;
import com.renvelia.devicefingerprint.datacollectors.TestLocationInfoProvider;
import com.renvelia.devicefingerprint.datacollectors.TestLocationInfoProviderFactory;
import com.renvelia.devicefingerprint.datacollectors.TimingSource;
import com.renvelia.devicefingerprint.datacollectors.WallpaperDataProviderFactory;
import com.renvelia.devicefingerprint.datacollectors.WifiInfoCollectorFactory;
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
import com.renvelia.devicefingerprint.usecases.AesPayloadEncryptor;
import com.renvelia.devicefingerprint.usecases.DeviceDataPayloadUseCase;
import com.renvelia.devicefingerprint.usecases.EncryptLocalSignalsUseCase;
import com.renvelia.devicefingerprint.usecases.SuspiciousSignalsUseCase;
import com.renvelia.devicefingerprint.usecases.FingerprintBuilderFactory;
import com.renvelia.devicefingerprint.usecases.GsonHolder;
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher;
import com.renvelia.devicefingerprint.usecases.JsonSerializerFactory;
import com.renvelia.devicefingerprint.usecases.JsonUtils;
import com.renvelia.devicefingerprint.usecases.ReporterFactory;
import com.renvelia.devicefingerprint.usecases.RequestSigner;
import com.renvelia.devicefingerprint.usecases.RsaEncryptStringUseCase;
import com.renvelia.devicefingerprint.usecases.SecureRandomStringUseCase;
import com.renvelia.devicefingerprint.usecases.SessionManagerFactory;
import com.renvelia.devicefingerprint.usecases.StringSanitizer;
import javax.inject.Provider;



public final class FingerprintComponent {
  /**
   * Every field is assigned once in initialize and read afterwards by later initialize lines or by
   * inject. Fields filled through DoubleCheck.provider return the same instance on every get() for
   * the life of this component, so each such object is shared by all of its consumers.
   */
  public Provider<StorageIdProvider> collectorAProvider;
  public Provider<AdvertisingIdProvider> collectorDProvider;
  public Provider<InstallerChecker> collectorL2Provider;
  public Provider<NDKMappers> ndkMappersProvider;
  /**
   * This field, collectorFactoryZ and collectorFactoryB are typed as concrete factories rather
   * than Provider; all three are passed only to DataMapper, and inject never calls them.
   */
  public WallpaperDataProviderFactory collectorFactoryK;
  public Provider<HookDetector> collectorEProvider;
  public Provider<EnvironmentChecker> collectorN0Provider;
  public Provider<TimingSource> collectorX0Provider;
  public Provider<DeviceAdminChecker> collectorL0Provider;
  public Provider<FeatureCheck> collectorPProvider;
  public Provider<HasFeature> collectorK0Provider;
  public Provider<AnalyticsServiceImpl> analyticsServiceProvider;
  public InstalledPackagesCollectorFactory collectorFactoryZ;
  public SystemInfoCollectorFactory collectorFactoryB;
  public Provider<LocationInfoProvider> collectorF0Provider;
  public Provider<TestLocationInfoProvider> collectorA0Provider;
  public Provider<MaxSensorCollector> maxSensorCollectorProvider;
  public Provider<MaxBatteryCollector> maxBatteryCollectorProvider;
  public Provider<MaxAppCollector> maxAppCollectorProvider;
  public Provider<MaxNetworkCollector> maxNetworkCollectorProvider;
  public Provider<EncryptionCollector> encryptionCollectorProvider;
  /**
   * Built from FingerprintSessionFactory; this is the object inject hands to
   * injectFingerprintSession.
   */
  public Provider<DataMonitoring> dataMonitoringProvider;
  /**
   * Built from DeviceFingerprintFactory with every collector provider; inject hands its product to
   * injectFingerprintCollector.
   */
  public Provider<DataMapper> dataMapperProvider;
  public Provider<AutoClickMonitor> autoClickMonitorProvider;
  public Provider<RequestSigner> useCaseFProvider;
  public Provider<DeviceDataPayloadUseCase> useCaseJProvider;
  /**
   * Wraps the Environment given to the constructor; get() returns that same object, and only the
   * remote data source factory reads it.
   */
  public dagger.internal.Factory environmentProvider;
  public Provider<GsonHolder> useCaseDProvider;
  public Provider<IOCoroutineDispatcher> ioDispatcherProvider;
  public Provider<Gson> gsonProvider;
  /**
   * The remote data source is both a dependency of the analytics service and injected directly
   * through injectRemoteDataSource, so both receive one instance.
   */
  public Provider<RemoteDataSourceImpl> remoteDataSourceProvider;
  /**
   * Wraps the Application the same way; ContextProvider and AutoClickMonitorFactory read it.
   */
  public dagger.internal.Factory applicationProvider;
  /**
   * Cached Context derived from applicationProvider; most collector factories in initialize read
   * it.
   */
  public Provider<Context> contextProvider;
  public Provider<ContentResolver> contentResolverProvider;
  public Provider<AndroidIdProvider> collectorLProvider;
  public Provider<DeviceStateSource> collectorNProvider;
  public Provider<DeviceInfoSource> collectorBProvider;
  public Provider<PropertyMapSource> collectorVZeroProvider;
  public Provider<CountSource> countSourceProvider;
  public Provider<LocationCollector> collectorUTwoProvider;
  public Provider<AppSetIdProvider> collectorQProvider;
  public Provider<InstalledAppsSource> installedAppsSourceProvider;
  public Provider<AdbCollector> collectorR0Provider;
  public Provider<FileSystemCollector> collectorF02Provider;
  public Provider<SystemPropertyReader> collectorOProvider;
  public Provider<EncryptedIdCollector> collectorYProvider;
  public Provider<DebugAndRootChecker> collectorB0Provider;
  public Provider<SigningCertificateCollector> collectorD2Provider;
  public Provider<AudioModeCollector> collectorUProvider;
  public Provider<DisplayInfoProvider> collectorH0Provider;
  public Provider<ScreenInfoSource> collectorCProvider;
  public Provider<CameraInfoSource> collectorD0Provider;
  public Provider<AppInfo> appInfoProvider;

  /**
   * The constructor only stores providers through initialize; the DoubleCheck wrappers hold off
   * building their products until the first get().
   */
  public FingerprintComponent(MapPayloadHandler module, Application application, Environment environment) {
    initialize(module, application, environment);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(MapPayloadHandler module, Application application, Environment environment) {
    // Assigned first because RemoteDataSourceFactory.create below receives this field's current
    // value; had it still been null there, null would be passed in.
    environmentProvider = dagger.internal.InstanceFactory.create(environment);
    // Caches whatever module.provideIoDispatcher returns for this component; the remote data
    // source, analytics service, auto-click monitor, session and injectFingerprintUseCase all
    // receive this same dispatcher.
    ioDispatcherProvider = dagger.internal.DoubleCheck.provider(UseCaseProvider.create(module));
    // The chained assignment stores one DoubleCheck provider both in gsonProvider and in the local
    // gson, so the remote data source, JsonSerializerFactory and injectGson all end up with a
    // single Gson.
    Provider gson = gsonProvider = dagger.internal.DoubleCheck.provider(GsonProvider.create(module));
    remoteDataSourceProvider = dagger.internal.DoubleCheck.provider(RemoteDataSourceFactory.create(environmentProvider, ioDispatcherProvider, gson));
    // The nested assignments run innermost first: applicationProvider, then contextProvider, then
    // contentResolverProvider, then collectorLProvider. Every later line that reads
    // contextProvider or contentResolverProvider depends on this one; moving the battery line
    // above it, for example, would hand BatteryInfoProviderFactory a null provider.
    collectorLProvider = dagger.internal.DoubleCheck.provider(AndroidIdProviderFactory.create(contentResolverProvider = dagger.internal.DoubleCheck.provider(ContentResolverProvider.create(module, contextProvider = dagger.internal.DoubleCheck.provider(ContextProvider.create(module, applicationProvider = dagger.internal.InstanceFactory.create(application)))))));
    collectorNProvider = dagger.internal.DoubleCheck.provider(BatteryInfoProviderFactory.create(contextProvider));
    // InstanceHolder.INSTANCE factories take no dependencies, so this line and the similar ones
    // need no particular ordering; DoubleCheck still keeps one product per component.
    collectorBProvider = dagger.internal.DoubleCheck.provider(BuildInfoProviderFactory.InstanceHolder.INSTANCE);
    collectorVZeroProvider = dagger.internal.DoubleCheck.provider(StandaloneCollectorFactory.InstanceHolder.INSTANCE);
    // One of the module-backed providers, together with installed apps, root verification and app
    // info: the product comes from a MapPayloadHandler method and is null-checked before it is
    // cached.
    countSourceProvider = dagger.internal.DoubleCheck.provider(CollectorProvider.create(module, contextProvider));
    collectorUTwoProvider = dagger.internal.DoubleCheck.provider(ResolverCollectorFactory.create(contentResolverProvider));
    collectorQProvider = dagger.internal.DoubleCheck.provider(AppSetIdProviderFactory.create(contextProvider));
    installedAppsSourceProvider = dagger.internal.DoubleCheck.provider(NetworkProvider.create(module, contextProvider));
    // Needs both the resolver provider and the context provider assigned by the nested assignment
    // earlier in this method.
    collectorR0Provider = dagger.internal.DoubleCheck.provider(ResolverContextCollectorFactory.create(contentResolverProvider, contextProvider));
    collectorF02Provider = dagger.internal.DoubleCheck.provider(ContextCollectorFactory.create(contextProvider));
    collectorOProvider = dagger.internal.DoubleCheck.provider(SystemPropertyReaderFactory.InstanceHolder.INSTANCE);
    // This provider is kept local because only InjectionCollectorFactory receives it.
    Provider collectorVProvider = dagger.internal.DoubleCheck.provider(KeystoreEncryptorFactory.create(contextProvider));
    collectorYProvider = dagger.internal.DoubleCheck.provider(InjectionCollectorFactory.create(contextProvider, collectorVProvider));
    // Kept local like collectorVProvider; its only consumer is RootCheckCollectorFactory on the
    // next line.
    Provider verifyRootProvider = dagger.internal.DoubleCheck.provider(RootVerifierProvider.create(module, contextProvider));
    collectorB0Provider = dagger.internal.DoubleCheck.provider(RootCheckCollectorFactory.create(contextProvider, verifyRootProvider));
    collectorD2Provider = dagger.internal.DoubleCheck.provider(SigningCertificateCollectorFactory.create(contextProvider));
    collectorUProvider = dagger.internal.DoubleCheck.provider(AudioModeCollectorFactory.create(contextProvider));
    collectorH0Provider = dagger.internal.DoubleCheck.provider(DisplayInfoProviderFactory.create(contextProvider));
    collectorCProvider = dagger.internal.DoubleCheck.provider(WifiInfoCollectorFactory.create(contextProvider));
    collectorD0Provider = dagger.internal.DoubleCheck.provider(CameraInjectionInfoProviderFactory.create(contextProvider));
    // appInfoProvider is read by the analytics service and by DataMapper, so both see one AppInfo.
    appInfoProvider = dagger.internal.DoubleCheck.provider(BaseProvider.create(module, contextProvider));
    collectorAProvider = dagger.internal.DoubleCheck.provider(StorageIdProviderFactory.create(contextProvider));
    collectorDProvider = dagger.internal.DoubleCheck.provider(AdvertisingIdProviderFactory.create(contextProvider));
    collectorL2Provider = dagger.internal.DoubleCheck.provider(InstallerCheckerFactory.create(contextProvider));
    // One NDKMappers instance is shared by the two NDK collector factories, DataMapper and the
    // session provider, since all four receive this same DoubleCheck provider.
    ndkMappersProvider = dagger.internal.DoubleCheck.provider(NdkMappersFactory.InstanceHolder.INSTANCE);
    // unscoped: a new instance on every get()
    collectorFactoryK = WallpaperDataProviderFactory.create(contextProvider);
    // Must follow ndkMappersProvider, which it receives; the same holds for the next line.
    collectorEProvider = dagger.internal.DoubleCheck.provider(NdkCollectorFactory.create(ndkMappersProvider));
    collectorN0Provider = dagger.internal.DoubleCheck.provider(NdkDataCollectorFactory.create(contextProvider, ndkMappersProvider));
    collectorX0Provider = dagger.internal.DoubleCheck.provider(BatteryCollectorFactory.create(contextProvider));
    collectorL0Provider = dagger.internal.DoubleCheck.provider(DeviceAdminCheckerFactory.create(contextProvider));
    collectorPProvider = dagger.internal.DoubleCheck.provider(AccessibilityServiceCheckerFactory.create(contextProvider));
    collectorK0Provider = dagger.internal.DoubleCheck.provider(EmulatorDetectorFactory.InstanceHolder.INSTANCE);
    // The AppFrameworkDetectorFactory provider is built inline and held nowhere else, so only the analytics
    // service gets it. remoteDataSourceProvider and appInfoProvider must already be assigned.
    analyticsServiceProvider = dagger.internal.DoubleCheck.provider(AnalyticsTrackerFactory.create(dagger.internal.DoubleCheck.provider(AppFrameworkDetectorFactory.create(contextProvider)), ioDispatcherProvider, appInfoProvider, (Provider) remoteDataSourceProvider));
    // Like collectorFactoryK, these two are stored as bare factories without going through
    // DoubleCheck.provider.
    collectorFactoryZ = InstalledPackagesCollectorFactory.create(contextProvider);
    collectorFactoryB = SystemInfoCollectorFactory.create(contextProvider);
    // collectorF0Provider reaches both DataMapper and the session provider, so the two see one
    // LocationInfoProvider.
    collectorF0Provider = dagger.internal.DoubleCheck.provider(LocationInfoProviderFactory.create(contextProvider));
    collectorA0Provider = dagger.internal.DoubleCheck.provider(TestLocationInfoProviderFactory.create(contextProvider));
    // Each max collector factory constructs its collector directly from the Context: Six gives the
    // sensor, Five the battery, One the app, Two the network and Three the encryption collector.
    maxSensorCollectorProvider = dagger.internal.DoubleCheck.provider(MaxCollectorFactorySix.create(contextProvider));
    maxBatteryCollectorProvider = dagger.internal.DoubleCheck.provider(MaxCollectorFactoryFive.create(contextProvider));
    maxAppCollectorProvider = dagger.internal.DoubleCheck.provider(MaxCollectorFactoryOne.create(contextProvider));
    maxNetworkCollectorProvider = dagger.internal.DoubleCheck.provider(MaxCollectorFactoryTwo.create(contextProvider));
    encryptionCollectorProvider = dagger.internal.DoubleCheck.provider(MaxCollectorFactoryThree.create(contextProvider));
    // This provider is held only locally, and DataMapper is its sole consumer.
    Provider maxDeviceCollectorProvider = dagger.internal.DoubleCheck.provider(MaxCollectorFactoryFour.create(contextProvider));
    // The arguments are positional and must match the parameter order of
    // DeviceFingerprintFactory.create. The raw (Provider) casts turn off generic checks, so two
    // swapped arguments still compile.
    Provider dataMapper = dataMapperProvider = dagger.internal.DoubleCheck.provider(DeviceFingerprintFactory.create(contextProvider, collectorLProvider, (Provider) collectorNProvider, (Provider) collectorBProvider,
        (Provider) collectorVZeroProvider, countSourceProvider, collectorUTwoProvider, collectorQProvider, installedAppsSourceProvider, (Provider) collectorR0Provider, collectorF02Provider, collectorOProvider, collectorYProvider, collectorB0Provider, collectorD2Provider, collectorUProvider, collectorH0Provider, (Provider) collectorCProvider, (Provider) collectorD0Provider, appInfoProvider, collectorAProvider, collectorDProvider, collectorL2Provider, ndkMappersProvider,
        collectorFactoryK, collectorEProvider, collectorN0Provider, collectorX0Provider, collectorL0Provider, (Provider) collectorPProvider, (Provider) collectorK0Provider, (Provider) analyticsServiceProvider, collectorFactoryZ, collectorFactoryB, collectorF0Provider, collectorA0Provider, maxSensorCollectorProvider, maxBatteryCollectorProvider, maxAppCollectorProvider, maxNetworkCollectorProvider, encryptionCollectorProvider, maxDeviceCollectorProvider));
    // This shares the collectorF02, collectorR0, collectorB0 and ndkMappers provider objects with
    // DataMapper. It also takes the DataMapper provider itself, so it must follow the line
    // above.
    dataMonitoringProvider = dagger.internal.DoubleCheck.provider(FingerprintSessionFactory.create(contextProvider, ioDispatcherProvider, collectorF02Provider, (Provider) collectorR0Provider, collectorB0Provider, ndkMappersProvider, dataMapper, collectorF0Provider));
    // Receives applicationProvider rather than contextProvider, and the same cached analytics
    // service as DataMapper and injectAnalyticsTracker.
    autoClickMonitorProvider = dagger.internal.DoubleCheck.provider(AutoClickMonitorFactory.create(applicationProvider, (Provider) analyticsServiceProvider, ioDispatcherProvider));
    // FingerprintBuilderFactory.create takes no arguments; the cached RequestSigner it yields is
    // used only by ReporterFactory.
    useCaseFProvider = dagger.internal.DoubleCheck.provider(FingerprintBuilderFactory.create());
    // This is passed to ReporterFactory as is, without DoubleCheck.provider.
    SessionManagerFactory useCaseRFactory = SessionManagerFactory.create();
    // The resulting DeviceDataPayloadUseCase is what inject passes to injectNetworkInfoUseCase.
    useCaseJProvider = dagger.internal.DoubleCheck.provider(ReporterFactory.create(useCaseFProvider, useCaseRFactory));
    // The GsonHolder built here reuses gsonProvider and goes to injectDeviceInfoUseCase.
    useCaseDProvider = dagger.internal.DoubleCheck.provider(JsonSerializerFactory.create(gsonProvider));
  }

  /**
   * The cast throws ClassCastException for anything that is not a BureauAPIInternal. The first
   * inject call triggers construction of each cached object, and later calls on the same component
   * hand over the same instances for every DoubleCheck-backed field.
   */
  public final void inject(Object target) {
    BureauAPIInternal internal = (BureauAPIInternal) target;
    DeviceFingerprintInjector.injectRemoteDataSource(internal, remoteDataSourceProvider.get());
    DeviceFingerprintInjector.injectFingerprintSession(internal, dataMonitoringProvider.get());
    // Pairing is by argument, not by method name: injectFingerprintUseCase receives the
    // IOCoroutineDispatcher.
    DeviceFingerprintInjector.injectFingerprintUseCase(internal, ioDispatcherProvider.get());
    // dataMonitoringProvider.get() above may already have built DataMapper, since the session
    // provider holds the DataMapper provider; either way both see the one cached instance.
    DeviceFingerprintInjector.injectFingerprintCollector(internal, dataMapperProvider.get());
    DeviceFingerprintInjector.injectGson(internal, gsonProvider.get());
    DeviceFingerprintInjector.injectAnalyticsTracker(internal, analyticsServiceProvider.get());
    DeviceFingerprintInjector.injectAutoClickDetector(internal, autoClickMonitorProvider.get());
    DeviceFingerprintInjector.injectNetworkInfoUseCase(internal, useCaseJProvider.get());
    DeviceFingerprintInjector.injectDeviceInfoUseCase(internal, useCaseDProvider.get());
    // EncryptLocalSignalsUseCase and its four parts are built with new on each inject call, outside the provider
    // graph.
    DeviceFingerprintInjector.injectSensorInfoUseCase(internal,
        new EncryptLocalSignalsUseCase(new JsonUtils(),
        new AesPayloadEncryptor(), new SecureRandomStringUseCase(),
        new RsaEncryptStringUseCase(new StringSanitizer())));
    // SuspiciousSignalsUseCase is also new on each call, and it is set through the target's own
    // setter rather than through DeviceFingerprintInjector.
    internal.setSuspiciousSignalsUseCase(new SuspiciousSignalsUseCase());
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
