/*
 * Builds CoreServiceImpl objects for Dagger from eight providers: the app Context, a Logger, three
 * CoroutineContexts, a Mutex, the ConnectivityManager and a CapabilitiesHelper. create stores the
 * providers. get resolves each one and passes the values to newInstance, which calls the
 * constructor. Nothing is cached, so each get yields a new service and calls every provider again.
 * Whether services share one Mutex depends only on what its provider returns.
 */
package com.linkedin.audiencenetwork.core.internal;

import android.content.Context;
import android.net.ConnectivityManager;

import com.linkedin.audiencenetwork.core.CapabilitiesHelper;
import com.linkedin.audiencenetwork.core.logging.Logger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.sync.Mutex;

/**
 * The listed qualifiers are recorded as metadata only; this class never sees them and matches
 * dependencies purely by argument position.
 */
@ScopeMetadata
@QualifierMetadata({
    "com.linkedin.audiencenetwork.core.ModuleType",
    "com.linkedin.audiencenetwork.core.CoroutineContextType"
})
@DaggerGenerated
public final class CoreServiceImpl_Factory implements Factory<CoreServiceImpl> {
  private final Provider<Context> appContextProvider;

  private final Provider<Logger> loggerProvider;

  // The default, IO and main contexts all have the type CoroutineContext, so only their position
  // in the constructor, create and newInstance tells them apart. Swapping two of them still
  // compiles but hands the service the wrong context.
  private final Provider<CoroutineContext> defaultCoroutineContextProvider;

  private final Provider<CoroutineContext> ioCoroutineContextProvider;

  private final Provider<CoroutineContext> mainCoroutineContextProvider;

  private final Provider<Mutex> mutexProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<CapabilitiesHelper> capabilitiesHelperProvider;

  public CoreServiceImpl_Factory(Provider<Context> appContextProvider,
      Provider<Logger> loggerProvider,
      Provider<CoroutineContext> defaultCoroutineContextProvider,
      Provider<CoroutineContext> ioCoroutineContextProvider,
      Provider<CoroutineContext> mainCoroutineContextProvider, Provider<Mutex> mutexProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<CapabilitiesHelper> capabilitiesHelperProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.defaultCoroutineContextProvider = defaultCoroutineContextProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
    this.mainCoroutineContextProvider = mainCoroutineContextProvider;
    this.mutexProvider = mutexProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.capabilitiesHelperProvider = capabilitiesHelperProvider;
  }

  @Override
  public CoreServiceImpl get() {
    // Java evaluates arguments left to right, so the providers are called in the order listed. A
    // provider that throws stops construction before the later providers run.
    return newInstance(appContextProvider.get(), loggerProvider.get(),
        defaultCoroutineContextProvider.get(), ioCoroutineContextProvider.get(),
        mainCoroutineContextProvider.get(), mutexProvider.get(), connectivityManagerProvider.get(),
        capabilitiesHelperProvider.get());
  }

  public static CoreServiceImpl_Factory create(Provider<Context> appContextProvider,
      Provider<Logger> loggerProvider,
      Provider<CoroutineContext> defaultCoroutineContextProvider,
      Provider<CoroutineContext> ioCoroutineContextProvider,
      Provider<CoroutineContext> mainCoroutineContextProvider, Provider<Mutex> mutexProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<CapabilitiesHelper> capabilitiesHelperProvider) {
    return new CoreServiceImpl_Factory(appContextProvider, loggerProvider,
        defaultCoroutineContextProvider, ioCoroutineContextProvider, mainCoroutineContextProvider,
        mutexProvider, connectivityManagerProvider, capabilitiesHelperProvider);
  }

  public static CoreServiceImpl newInstance(Context appContext, Logger logger,
      CoroutineContext defaultCoroutineContext, CoroutineContext ioCoroutineContext,
      CoroutineContext mainCoroutineContext, Mutex mutex, ConnectivityManager connectivityManager,
      CapabilitiesHelper capabilitiesHelper) {
    return new CoreServiceImpl(appContext, logger, defaultCoroutineContext, ioCoroutineContext,
        mainCoroutineContext, mutex, connectivityManager, capabilitiesHelper);
  }
}
