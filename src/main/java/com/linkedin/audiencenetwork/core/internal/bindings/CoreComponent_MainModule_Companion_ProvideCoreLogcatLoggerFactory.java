/*
 * Supplies the core Logger returned by the companion's provideCoreLogcatLogger. The logger is
 * built from the application Context, a logging level, a prefix tag String and the IO coroutine
 * context. get() resolves the four providers in parameter order on every call. The Singleton
 * marker names the scope, but this class keeps no logger of its own.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;

import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel;
import com.linkedin.audiencenetwork.core.logging.Logger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
    "com.linkedin.audiencenetwork.core.ModuleType",
    "com.linkedin.audiencenetwork.core.SdkProperty",
    "com.linkedin.audiencenetwork.core.CoroutineContextType"
})
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory implements Factory<Logger> {
  private final Provider<Context> appContextProvider;

  private final Provider<LogcatLoggingLevel> logcatLoggingLevelProvider;

  // Several String bindings in this package carry the SdkProperty qualifier. The qualifier's
  // value, not the type, decides which String arrives here.
  private final Provider<String> prefixTagProvider;

  private final Provider<CoroutineContext> ioCoroutineContextProvider;

  public CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory(
      Provider<Context> appContextProvider,
      Provider<LogcatLoggingLevel> logcatLoggingLevelProvider, Provider<String> prefixTagProvider,
      Provider<CoroutineContext> ioCoroutineContextProvider) {
    this.appContextProvider = appContextProvider;
    this.logcatLoggingLevelProvider = logcatLoggingLevelProvider;
    this.prefixTagProvider = prefixTagProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
  }

  @Override
  public Logger get() {
    // Each call pulls fresh values from all four providers, so a changed logging level or tag
    // binding reaches the next logger built.
    return provideCoreLogcatLogger(appContextProvider.get(), logcatLoggingLevelProvider.get(), prefixTagProvider.get(), ioCoroutineContextProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory create(
      Provider<Context> appContextProvider,
      Provider<LogcatLoggingLevel> logcatLoggingLevelProvider, Provider<String> prefixTagProvider,
      Provider<CoroutineContext> ioCoroutineContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory(appContextProvider, logcatLoggingLevelProvider, prefixTagProvider, ioCoroutineContextProvider);
  }

  // A null logger from the module becomes a NullPointerException here instead of reaching
  // injection sites.
  public static Logger provideCoreLogcatLogger(Context appContext,
      LogcatLoggingLevel logcatLoggingLevel, String prefixTag,
      CoroutineContext ioCoroutineContext) {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideCoreLogcatLogger(appContext, logcatLoggingLevel, prefixTag, ioCoroutineContext));
  }
}
