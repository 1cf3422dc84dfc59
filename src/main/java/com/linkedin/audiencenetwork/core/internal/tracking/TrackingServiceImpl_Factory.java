/*
 * Builds TrackingServiceImpl for Dagger from three providers: a NetworkService, a CoroutineContext
 * and a LiUncaughtExceptionHandler. get() asks each provider for its value and passes the three to
 * newInstance, which calls the constructor. The factory keeps no instance, so each get() call
 * makes a new TrackingServiceImpl. Any reuse under the Singleton scope recorded in the metadata
 * has to come from whatever wraps this factory.
 */
package com.linkedin.audiencenetwork.core.internal.tracking;

import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import com.linkedin.audiencenetwork.core.networking.NetworkService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

/**
 * The metadata records the Singleton scope and the CoroutineContextType qualifier for Dagger;
 * nothing in this class reads them at run time.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("com.linkedin.audiencenetwork.core.CoroutineContextType")
@DaggerGenerated
@SuppressWarnings("KotlinInternalInJava")
public final class TrackingServiceImpl_Factory implements Factory<TrackingServiceImpl> {
  private final Provider<NetworkService> networkServiceProvider;

  /**
   * This is the provider bound under the CoroutineContextType qualifier named in the metadata, not
   * an unqualified CoroutineContext.
   */
  private final Provider<CoroutineContext> ioCoroutineContextProvider;

  private final Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider;

  public TrackingServiceImpl_Factory(Provider<NetworkService> networkServiceProvider,
      Provider<CoroutineContext> ioCoroutineContextProvider,
      Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider) {
    this.networkServiceProvider = networkServiceProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
    this.liUncaughtExceptionHandlerProvider = liUncaughtExceptionHandlerProvider;
  }

  @Override
  public TrackingServiceImpl get() {
    // Each provider is asked once per call, in constructor-argument order; if one throws, no
    // instance is built.
    return newInstance(networkServiceProvider.get(), ioCoroutineContextProvider.get(),
        liUncaughtExceptionHandlerProvider.get());
  }

  /**
   * Only wraps the providers; nothing is resolved until get() is called.
   */
  public static TrackingServiceImpl_Factory create(Provider<NetworkService> networkServiceProvider,
      Provider<CoroutineContext> ioCoroutineContextProvider,
      Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider) {
    return new TrackingServiceImpl_Factory(networkServiceProvider, ioCoroutineContextProvider,
        liUncaughtExceptionHandlerProvider);
  }

  /**
   * Takes already-resolved dependencies, so callers holding them can skip the providers.
   */
  public static TrackingServiceImpl newInstance(NetworkService networkService,
      CoroutineContext ioCoroutineContext, LiUncaughtExceptionHandler liUncaughtExceptionHandler) {
    return new TrackingServiceImpl(networkService, ioCoroutineContext, liUncaughtExceptionHandler);
  }
}
