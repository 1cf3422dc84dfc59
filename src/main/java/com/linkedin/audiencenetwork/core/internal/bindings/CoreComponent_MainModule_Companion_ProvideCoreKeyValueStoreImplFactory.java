/*
 * Supplies the core KeyValueStore. It resolves six dependencies: the application context, a
 * logger, the IO coroutine context, an uncaught exception handler, a coroutine Mutex and Gson. It
 * passes them to the companion's provideCoreKeyValueStoreImpl. The Singleton marker records the
 * binding's scope, but this factory holds only providers and builds a new store on each get(). The
 * qualifier metadata lists the ModuleType and CoroutineContextType qualifiers that sit on its
 * inputs.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;

import com.google.gson.Gson;
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.sync.Mutex;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
    "com.linkedin.audiencenetwork.core.ModuleType",
    "com.linkedin.audiencenetwork.core.CoroutineContextType"
})
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory implements Factory<KeyValueStore> {
  private final Provider<Context> appContextProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<CoroutineContext> ioCoroutineContextProvider;

  private final Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider;

  // Whatever Mutex this provider yields is handed to the store. The mutex factory in this package
  // has no scope of its own, so any sharing of one lock across stores depends on what the module's
  // provideMutex returns.
  private final Provider<Mutex> mutexProvider;

  private final Provider<Gson> gsonProvider;

  public CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory(
      Provider<Context> appContextProvider, Provider<Logger> loggerProvider,
      Provider<CoroutineContext> ioCoroutineContextProvider,
      Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider,
      Provider<Mutex> mutexProvider, Provider<Gson> gsonProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
    this.liUncaughtExceptionHandlerProvider = liUncaughtExceptionHandlerProvider;
    this.mutexProvider = mutexProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public KeyValueStore get() {
    // Java evaluates these arguments left to right. If one dependency fails to build, the call
    // stops before the later ones are created, and no store is produced.
    return provideCoreKeyValueStoreImpl(appContextProvider.get(), loggerProvider.get(), ioCoroutineContextProvider.get(), liUncaughtExceptionHandlerProvider.get(), mutexProvider.get(), gsonProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory create(
      Provider<Context> appContextProvider, Provider<Logger> loggerProvider,
      Provider<CoroutineContext> ioCoroutineContextProvider,
      Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider,
      Provider<Mutex> mutexProvider, Provider<Gson> gsonProvider) {
    return new CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory(appContextProvider, loggerProvider, ioCoroutineContextProvider, liUncaughtExceptionHandlerProvider, mutexProvider, gsonProvider);
  }

  // Static entry point used both by get() and by direct callers. A null store from the module
  // raises NullPointerException here.
  public static KeyValueStore provideCoreKeyValueStoreImpl(Context appContext, Logger logger,
      CoroutineContext ioCoroutineContext,
      LiUncaughtExceptionHandler liUncaughtExceptionHandler, Mutex mutex, Gson gson) {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideCoreKeyValueStoreImpl(appContext, logger, ioCoroutineContext, liUncaughtExceptionHandler, mutex, gson));
  }
}
