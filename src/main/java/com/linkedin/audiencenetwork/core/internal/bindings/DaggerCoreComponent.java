/*
 * Assembles the core object graph. The factory checks eleven caller-supplied values for null and
 * passes them to a component. The component wraps each value in a fixed-instance provider and
 * chains providers for the logger, crash handler, key-value store, authentication, telemetry,
 * tracking, work manager and other services on top of them. Most services sit behind DoubleCheck,
 * so each is built on first request and then reused for the component's lifetime; several
 * accessors instead call module methods on every call. Providers take earlier providers as
 * arguments, so initialize must build them in its fixed order, and authentication uses a
 * placeholder that is filled late to close a dependency cycle.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.linkedin.audiencenetwork.core.CapabilitiesHelper;
import com.linkedin.audiencenetwork.core.Clock;
import com.linkedin.audiencenetwork.core.CoreService;
import com.linkedin.audiencenetwork.core.auth.AuthenticationService;
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider;
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import com.linkedin.audiencenetwork.core.internal.CapabilitiesHelperImpl;
import com.linkedin.audiencenetwork.core.internal.CapabilitiesHelperImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.ClockImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.CoreServiceImpl;
import com.linkedin.audiencenetwork.core.internal.CoreServiceImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.auth.AccessTokenBuilder;
import com.linkedin.audiencenetwork.core.internal.auth.AccessTokenBuilder_Factory;
import com.linkedin.audiencenetwork.core.internal.auth.AuthenticationServiceImpl;
import com.linkedin.audiencenetwork.core.internal.auth.AuthenticationServiceImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.auth.LanSdkDataProviderImpl;
import com.linkedin.audiencenetwork.core.internal.auth.LanSdkDataProviderImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.exceptionhandler.LiUncaughtExceptionHandlerImpl;
import com.linkedin.audiencenetwork.core.internal.exceptionhandler.LiUncaughtExceptionHandlerImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.telemetry.TelemetryServiceImpl;
import com.linkedin.audiencenetwork.core.internal.telemetry.TelemetryServiceImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.tracking.TrackingServiceImpl;
import com.linkedin.audiencenetwork.core.internal.tracking.TrackingServiceImpl_Factory;
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor;
import com.linkedin.audiencenetwork.core.networking.NetworkService;
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore;
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService;
import com.linkedin.audiencenetwork.core.tracking.TrackingService;

import dagger.internal.DaggerGenerated;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.Semaphore;

/**
 * Cannot be instantiated because its constructor is private; factory() is the only way in, and
 * callers then read every service through the CoreComponent accessors.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerCoreComponent {
  private DaggerCoreComponent() {
  }

  // Factory has no fields, so each create call on the returned object builds an independent graph
  // with its own set of singletons.
  public static CoreComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements CoreComponent.Factory {
    @Override
    public CoreComponent create(Context appContext, String clientVersion, String clientApiKey,
        NetworkService networkServiceImpl, CoroutineContext defaultCoroutineContext,
        CoroutineContext mainCoroutineContext, CoroutineContext ioCoroutineContext,
        LogcatLoggingLevel logcatLoggingLevel, boolean handleSdkCrashesGracefully, Gson gson,
        String prefixTag) {
      // Every argument must be non-null; checkNotNull throws a NullPointerException at the first
      // null before the component is constructed, so a half-built graph is never returned.
      Preconditions.checkNotNull(appContext);
      Preconditions.checkNotNull(clientVersion);
      Preconditions.checkNotNull(clientApiKey);
      Preconditions.checkNotNull(networkServiceImpl);
      Preconditions.checkNotNull(defaultCoroutineContext);
      Preconditions.checkNotNull(mainCoroutineContext);
      Preconditions.checkNotNull(ioCoroutineContext);
      Preconditions.checkNotNull(logcatLoggingLevel);
      // The primitive boolean is boxed to Boolean for this call, so it can never be null and this
      // check always passes.
      Preconditions.checkNotNull(handleSdkCrashesGracefully);
      Preconditions.checkNotNull(gson);
      Preconditions.checkNotNull(prefixTag);
      return new CoreComponentImpl(appContext, clientVersion, clientApiKey, networkServiceImpl, defaultCoroutineContext, mainCoroutineContext, ioCoroutineContext, logcatLoggingLevel, handleSdkCrashesGracefully, gson, prefixTag);
    }
  }

  // Holds the raw inputs and every provider; scoped providers keep their instances, so each
  // singleton lives exactly as long as this object and is not shared with another component.
  private static final class CoreComponentImpl implements CoreComponent {
    private final Context appContext;

    private final String clientVersion;

    private final String clientApiKey;

    private final CoroutineContext defaultCoroutineContext;

    private final CoroutineContext mainCoroutineContext;

    private final CoroutineContext ioCoroutineContext;

    private final LogcatLoggingLevel logcatLoggingLevel;

    /**
     * Kept boxed because it arrives as Boolean; handleSdkCrashesGracefully() unboxes it on return.
     */
    private final Boolean handleSdkCrashesGracefully;

    private final Gson gson;

    private final NetworkService networkServiceImpl;

    private final String prefixTag;

    private final CoreComponentImpl coreComponentImpl = this;

    private Provider<Context> appContextProvider;

    private Provider<LogcatLoggingLevel> logcatLoggingLevelProvider;

    private Provider<String> prefixTagProvider;

    private Provider<CoroutineContext> ioCoroutineContextProvider;

    private Provider<Logger> provideCoreLogcatLoggerProvider;

    private Provider<CoroutineContext> defaultCoroutineContextProvider;

    private Provider<CoroutineContext> mainCoroutineContextProvider;

    private Provider<ConnectivityManager> provideConnectivityManagerProvider;

    private Provider<Boolean> handleSdkCrashesGracefullyProvider;

    private Provider<LiUncaughtExceptionHandlerImpl> liUncaughtExceptionHandlerImplProvider;

    private Provider<CapabilitiesHelperImpl> capabilitiesHelperImplProvider;

    private Provider<CapabilitiesHelper> bindCapabilitiesHelperProvider;

    private Provider<CoreServiceImpl> coreServiceImplProvider;

    private Provider<CoreService> bindCoreServiceProvider;

    private Provider<Gson> gsonProvider;

    private Provider<KeyValueStore> provideCoreKeyValueStoreImplProvider;

    private Provider<String> clientApiKeyProvider;

    private Provider<NetworkService> networkServiceImplProvider;

    private Provider<Clock> bindClockProvider;

    private Provider<AccessTokenBuilder> accessTokenBuilderProvider;

    private Provider<String> provideClientApplicationIdProvider;

    private Provider<String> clientVersionProvider;

    private Provider<AuthenticationServiceImpl> authenticationServiceImplProvider;

    private Provider<LanSdkDataProviderImpl> lanSdkDataProviderImplProvider;

    private Provider<TelemetryServiceImpl> telemetryServiceImplProvider;

    private Provider<TrackingServiceImpl> trackingServiceImplProvider;

    private Provider<WorkManager> provideWorkManagerProvider;

    private Provider<HttpInterceptor> provideAuthHttpInterceptorProvider;

    /**
     * Fields are set before initialize runs; accessors that hand back raw inputs read these fields
     * directly rather than going through the providers.
     */
    private CoreComponentImpl(Context appContextParam, String clientVersionParam,
        String clientApiKeyParam, NetworkService networkServiceImplParam,
        CoroutineContext defaultCoroutineContextParam, CoroutineContext mainCoroutineContextParam,
        CoroutineContext ioCoroutineContextParam, LogcatLoggingLevel logcatLoggingLevelParam,
        Boolean handleSdkCrashesGracefullyParam, Gson gsonParam, String prefixTagParam) {

      this.appContext = appContextParam;
      this.clientVersion = clientVersionParam;
      this.clientApiKey = clientApiKeyParam;
      this.defaultCoroutineContext = defaultCoroutineContextParam;
      this.mainCoroutineContext = mainCoroutineContextParam;
      this.ioCoroutineContext = ioCoroutineContextParam;
      this.logcatLoggingLevel = logcatLoggingLevelParam;
      this.handleSdkCrashesGracefully = handleSdkCrashesGracefullyParam;
      this.gson = gsonParam;
      this.networkServiceImpl = networkServiceImplParam;
      this.prefixTag = prefixTagParam;
      initialize(appContextParam, clientVersionParam, clientApiKeyParam, networkServiceImplParam, defaultCoroutineContextParam, mainCoroutineContextParam, ioCoroutineContextParam, logcatLoggingLevelParam, handleSdkCrashesGracefullyParam, gsonParam, prefixTagParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final Context appContextParam, final String clientVersionParam,
        final String clientApiKeyParam, final NetworkService networkServiceImplParam,
        final CoroutineContext defaultCoroutineContextParam,
        final CoroutineContext mainCoroutineContextParam,
        final CoroutineContext ioCoroutineContextParam,
        final LogcatLoggingLevel logcatLoggingLevelParam,
        final Boolean handleSdkCrashesGracefullyParam, final Gson gsonParam,
        final String prefixTagParam) {
      // InstanceFactory wraps a value already in hand, so get() returns that same object every
      // time without building anything.
      this.appContextProvider = InstanceFactory.create(appContextParam);
      this.logcatLoggingLevelProvider = InstanceFactory.create(logcatLoggingLevelParam);
      this.prefixTagProvider = InstanceFactory.create(prefixTagParam);
      this.ioCoroutineContextProvider = InstanceFactory.create(ioCoroutineContextParam);
      // Scoped logger: DoubleCheck builds it once on the first get(), under a lock, and caches it,
      // so every later provider that takes this logger shares one instance.
      this.provideCoreLogcatLoggerProvider = DoubleCheck.provider(CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory.create(appContextProvider, logcatLoggingLevelProvider, prefixTagProvider, ioCoroutineContextProvider));
      this.defaultCoroutineContextProvider = InstanceFactory.create(defaultCoroutineContextParam);
      this.mainCoroutineContextProvider = InstanceFactory.create(mainCoroutineContextParam);
      // Unscoped, so each get() runs the module method again; connectivityManager() bypasses this
      // provider and calls the module method directly.
      this.provideConnectivityManagerProvider = CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory.create(appContextProvider);
      this.handleSdkCrashesGracefullyProvider = InstanceFactory.create(handleSdkCrashesGracefullyParam);
      // One crash handler is shared by capabilities, the key-value store, telemetry,
      // authentication and tracking, all of which take this scoped provider.
      this.liUncaughtExceptionHandlerImplProvider = DoubleCheck.provider(LiUncaughtExceptionHandlerImpl_Factory.create(appContextProvider, provideCoreLogcatLoggerProvider, handleSdkCrashesGracefullyProvider));
      // The implementation factory is unscoped, but only the scoped wrapper on the next line is
      // handed out, so one CapabilitiesHelperImpl is shared; the raw Provider casts only widen the
      // concrete type to the interface.
      this.capabilitiesHelperImplProvider = CapabilitiesHelperImpl_Factory.create(appContextProvider, (Provider) liUncaughtExceptionHandlerImplProvider);
      this.bindCapabilitiesHelperProvider = DoubleCheck.provider((Provider) capabilitiesHelperImplProvider);
      // Gets a fresh mutex provider that is not shared with other providers; CoreServiceImpl
      // itself is built once through the scoped wrapper that follows.
      this.coreServiceImplProvider = CoreServiceImpl_Factory.create(appContextProvider, provideCoreLogcatLoggerProvider, defaultCoroutineContextProvider, ioCoroutineContextProvider, mainCoroutineContextProvider, CoreComponent_MainModule_Companion_ProvideMutexFactory.create(), provideConnectivityManagerProvider, bindCapabilitiesHelperProvider);
      this.bindCoreServiceProvider = DoubleCheck.provider((Provider) coreServiceImplProvider);
      this.gsonProvider = InstanceFactory.create(gsonParam);
      // Scoped store built from the logger, IO context, crash handler, its own mutex provider and
      // the caller's Gson; keyValueStore() and authentication receive this one instance.
      this.provideCoreKeyValueStoreImplProvider = DoubleCheck.provider(CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory.create(appContextProvider, provideCoreLogcatLoggerProvider, ioCoroutineContextProvider, (Provider) liUncaughtExceptionHandlerImplProvider, CoreComponent_MainModule_Companion_ProvideMutexFactory.create(), gsonProvider));
      this.clientApiKeyProvider = InstanceFactory.create(clientApiKeyParam);
      this.networkServiceImplProvider = InstanceFactory.create(networkServiceImplParam);
      // One clock instance, shared by the token builder, authentication and clock().
      this.bindClockProvider = DoubleCheck.provider((Provider) ClockImpl_Factory.create());
      this.accessTokenBuilderProvider = DoubleCheck.provider(AccessTokenBuilder_Factory.create(provideCoreLogcatLoggerProvider, bindClockProvider));
      // Unscoped: the id is re-derived from the app context on each get(); only the LanSdk data
      // provider takes this provider.
      this.provideClientApplicationIdProvider = CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory.create(appContextProvider);
      this.clientVersionProvider = InstanceFactory.create(clientVersionParam);
      // Placeholder for authentication: the LanSdk data provider needs authentication, telemetry
      // needs the LanSdk data provider, and authentication needs both of them. DelegateFactory
      // throws if get() is called before setDelegate, so nothing may request authentication until
      // that call below has run.
      this.authenticationServiceImplProvider = new DelegateFactory<>();
      // Receives the placeholder rather than a built service; DoubleCheck defers construction
      // until the first get(), so no authentication lookup happens during initialize.
      this.lanSdkDataProviderImplProvider = DoubleCheck.provider(LanSdkDataProviderImpl_Factory.create(provideClientApplicationIdProvider, clientVersionProvider, CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory.create(), (Provider) authenticationServiceImplProvider));
      // Telemetry depends on the LanSdk data provider and so, indirectly, on the placeholder; it
      // is built lazily like the rest.
      this.telemetryServiceImplProvider = DoubleCheck.provider(TelemetryServiceImpl_Factory.create(provideCoreLogcatLoggerProvider, bindCoreServiceProvider, networkServiceImplProvider, (Provider) liUncaughtExceptionHandlerImplProvider, ioCoroutineContextProvider, (Provider) lanSdkDataProviderImplProvider));
      // Fills the placeholder with the real scoped provider. This must come after the LanSdk data
      // provider and telemetry providers because they are among its arguments. From here on, every
      // path back to authentication, for example authentication to telemetry to LanSdk data
      // provider to authentication, resolves through this single instance.
      DelegateFactory.setDelegate(authenticationServiceImplProvider, DoubleCheck.provider(AuthenticationServiceImpl_Factory.create(appContextProvider, provideCoreLogcatLoggerProvider, (Provider) liUncaughtExceptionHandlerImplProvider, ioCoroutineContextProvider, mainCoroutineContextProvider, CoreComponent_MainModule_Companion_ProvideMutexFactory.create(), provideCoreKeyValueStoreImplProvider, clientApiKeyProvider, networkServiceImplProvider, accessTokenBuilderProvider, (Provider) lanSdkDataProviderImplProvider, (Provider) telemetryServiceImplProvider, bindClockProvider)));
      // Tracking needs only the caller's network service, the IO context and the shared crash
      // handler.
      this.trackingServiceImplProvider = DoubleCheck.provider(TrackingServiceImpl_Factory.create(networkServiceImplProvider, ioCoroutineContextProvider, (Provider) liUncaughtExceptionHandlerImplProvider));
      // Scoped WorkManager, built from the app context, the logger and the logging level.
      this.provideWorkManagerProvider = DoubleCheck.provider(CoreComponent_MainModule_Companion_ProvideWorkManagerFactory.create(appContextProvider, provideCoreLogcatLoggerProvider, logcatLoggingLevelProvider));
      // Also captures the placeholder, so the interceptor and authenticationService() reach the
      // same authentication instance.
      this.provideAuthHttpInterceptorProvider = DoubleCheck.provider(CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory.create(provideCoreLogcatLoggerProvider, (Provider) authenticationServiceImplProvider, ioCoroutineContextProvider));
    }

    @Override
    public CoreService coreService() {
      // Returns the scoped instance; the first call constructs CoreServiceImpl and later calls
      // reuse it.
      return bindCoreServiceProvider.get();
    }

    @Override
    public Context appContext() {
      return appContext;
    }

    @Override
    public String clientApplicationId() {
      // Calls the module method on every call instead of caching, so the id is recomputed from
      // appContext each time.
      return CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory.provideClientApplicationId(appContext);
    }

    @Override
    public String clientVersion() {
      return clientVersion;
    }

    @Override
    public String clientApiKey() {
      return clientApiKey;
    }

    @Override
    public String lanSdkVersion() {
      // Recomputed by the module method on each call; nothing is stored here.
      return CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory.provideLanSdkVersion();
    }

    @Override
    public CoroutineContext defaultCoroutineContext() {
      return defaultCoroutineContext;
    }

    @Override
    public CoroutineContext mainCoroutineContext() {
      return mainCoroutineContext;
    }

    @Override
    public CoroutineContext ioCoroutineContext() {
      return ioCoroutineContext;
    }

    @Override
    public LogcatLoggingLevel logcatLoggingLevel() {
      return logcatLoggingLevel;
    }

    @Override
    public boolean handleSdkCrashesGracefully() {
      // Unboxes the stored Boolean; the null check in the factory guarantees it is set.
      return handleSdkCrashesGracefully;
    }

    @Override
    public Gson gson() {
      return gson;
    }

    @Override
    public AuthenticationService authenticationService() {
      // Forwards through the placeholder to the scoped provider; the first call builds the
      // authentication service, and later calls return that same instance.
      return authenticationServiceImplProvider.get();
    }

    @Override
    public TelemetryService telemetryService() {
      // The same scoped telemetry instance that the authentication service was built with.
      return telemetryServiceImplProvider.get();
    }

    @Override
    public TrackingService trackingService() {
      return trackingServiceImplProvider.get();
    }

    @Override
    public KeyValueStore keyValueStore() {
      // Returns the one scoped store, the same one authentication uses.
      return provideCoreKeyValueStoreImplProvider.get();
    }

    @Override
    public NetworkService networkService() {
      // Returns the caller-supplied instance as given; this component never wraps or replaces it.
      return networkServiceImpl;
    }

    @Override
    public LiUncaughtExceptionHandler liUncaughtExceptionHandler() {
      // Shared scoped crash handler, the same one the other services were built with.
      return liUncaughtExceptionHandlerImplProvider.get();
    }

    @Override
    public Logger logcatLogger() {
      // Scoped logger; the first caller to reach it, whether here or through a dependent service,
      // triggers construction.
      return provideCoreLogcatLoggerProvider.get();
    }

    @Override
    public Mutex mutex() {
      // No caching here: each call runs the module method again, independent of the mutex
      // providers passed to services in initialize.
      return CoreComponent_MainModule_Companion_ProvideMutexFactory.provideMutex();
    }

    @Override
    public ReentrantLock reentrantLock() {
      // Runs the module method on every call; this component stores no lock.
      return CoreComponent_MainModule_Companion_ProvideReentrantLockFactory.provideReentrantLock();
    }

    @Override
    public Semaphore semaphore() {
      // Runs the module method on every call; this component stores no semaphore.
      return CoreComponent_MainModule_Companion_ProvideSemaphoreFactory.provideSemaphore();
    }

    @Override
    public WorkManager workManager() {
      // Scoped, so every caller gets the WorkManager built on the first request.
      return provideWorkManagerProvider.get();
    }

    @Override
    public Calendar calendar() {
      // Runs the module method on every call; no Calendar is kept here.
      return CoreComponent_MainModule_Companion_ProvideCalendarFactory.provideCalendar();
    }

    @Override
    public CapabilitiesHelper capabilitiesHelper() {
      // Returns the scoped wrapper, never the unscoped implementation provider, so callers share
      // CoreService's helper.
      return bindCapabilitiesHelperProvider.get();
    }

    @Override
    public HttpInterceptor authHttpInterceptor() {
      // Scoped interceptor; it holds the placeholder provider, which resolves to the single
      // authentication service.
      return provideAuthHttpInterceptorProvider.get();
    }

    @Override
    public String prefixTag() {
      // Returns the caller-supplied tag as stored.
      return prefixTag;
    }

    @Override
    public LanSdkDataProvider lanSdkDataProvider() {
      // Scoped; telemetry and authentication receive this same instance.
      return lanSdkDataProviderImplProvider.get();
    }

    @Override
    public Clock clock() {
      // Shared scoped clock, the same one the token builder and authentication use.
      return bindClockProvider.get();
    }

    @Override
    public ConnectivityManager connectivityManager() {
      // Bypasses the provider field and calls the module method with appContext on every call.
      return CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory.provideConnectivityManager(appContext);
    }

    @Override
    public PowerManager powerManager() {
      // Calls the module method with appContext on every call; there is no provider or cached
      // instance for it.
      return CoreComponent_MainModule_Companion_ProvidePowerManagerFactory.providePowerManager(appContext);
    }
  }
}
