/*
 * Builds LiUncaughtExceptionHandlerImpl instances from three providers held since construction: on
 * each call, get resolves the app context, logger and crash-handling flag and passes them to
 * newInstance. The metadata records the Singleton scope and the ModuleType and SdkProperty
 * qualifiers, but get itself caches nothing and makes a new handler every time it is called.
 */
package com.linkedin.audiencenetwork.core.internal.exceptionhandler;

import android.content.Context;

import com.linkedin.audiencenetwork.core.logging.Logger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
    "com.linkedin.audiencenetwork.core.ModuleType",
    "com.linkedin.audiencenetwork.core.SdkProperty"
})
@DaggerGenerated
public final class LiUncaughtExceptionHandlerImpl_Factory implements Factory<LiUncaughtExceptionHandlerImpl> {
  private final Provider<Context> appContextProvider;

  private final Provider<Logger> loggerProvider;

  // Holds a boxed Boolean that is unboxed when passed to the boolean parameter of newInstance, so
  // a null from this provider throws NullPointerException inside get.
  private final Provider<Boolean> handleSdkCrashesGracefullyProvider;

  public LiUncaughtExceptionHandlerImpl_Factory(Provider<Context> appContextProvider,
      Provider<Logger> loggerProvider, Provider<Boolean> handleSdkCrashesGracefullyProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.handleSdkCrashesGracefullyProvider = handleSdkCrashesGracefullyProvider;
  }

  @Override
  public LiUncaughtExceptionHandlerImpl get() {
    return newInstance(appContextProvider.get(), loggerProvider.get(),
        handleSdkCrashesGracefullyProvider.get());
  }

  // Takes the same providers in the same order as the constructor, and resolves none of them until
  // get runs.
  public static LiUncaughtExceptionHandlerImpl_Factory create(Provider<Context> appContextProvider,
      Provider<Logger> loggerProvider, Provider<Boolean> handleSdkCrashesGracefullyProvider) {
    return new LiUncaughtExceptionHandlerImpl_Factory(appContextProvider, loggerProvider,
        handleSdkCrashesGracefullyProvider);
  }

  // Builds a handler straight from resolved values, without going through any provider.
  public static LiUncaughtExceptionHandlerImpl newInstance(Context appContext, Logger logger,
      boolean handleSdkCrashesGracefully) {
    return new LiUncaughtExceptionHandlerImpl(appContext, logger, handleSdkCrashesGracefully);
  }
}
