/*
 * Supplies the authentication HttpInterceptor to the Dagger graph by forwarding to the companion
 * provider method on CoreComponent.MainModule. get() resolves the logger and the IO coroutine
 * context at once, but it hands over the AuthenticationService provider itself, so the service is
 * obtained only when the interceptor asks for it. The Singleton marker records the binding's
 * scope. This class keeps no instance and builds a new interceptor on every get().
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import com.linkedin.audiencenetwork.core.auth.AuthenticationService;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
    "com.linkedin.audiencenetwork.core.networking.HttpInterceptorType",
    "com.linkedin.audiencenetwork.core.ModuleType",
    "com.linkedin.audiencenetwork.core.CoroutineContextType"
})
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory implements Factory<HttpInterceptor> {
  // Providers are held instead of values, so every dependency is resolved when get() runs and not
  // when the factory is built.
  private final Provider<Logger> loggerProvider;

  private final Provider<AuthenticationService> authenticationServiceProvider;

  private final Provider<CoroutineContext> ioCoroutineContextProvider;

  public CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory(
      Provider<Logger> loggerProvider,
      Provider<AuthenticationService> authenticationServiceProvider,
      Provider<CoroutineContext> ioCoroutineContextProvider) {
    this.loggerProvider = loggerProvider;
    this.authenticationServiceProvider = authenticationServiceProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
  }

  @Override
  public HttpInterceptor get() {
    // The authentication provider is passed on without being resolved. Calling get() on it here
    // would create the service as soon as the interceptor is built.
    return provideAuthHttpInterceptor(loggerProvider.get(), authenticationServiceProvider, ioCoroutineContextProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory create(
      Provider<Logger> loggerProvider,
      Provider<AuthenticationService> authenticationServiceProvider,
      Provider<CoroutineContext> ioCoroutineContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory(loggerProvider, authenticationServiceProvider, ioCoroutineContextProvider);
  }

  // checkNotNullFromProvides throws NullPointerException if the module returns null, so callers
  // always receive a non-null interceptor.
  public static HttpInterceptor provideAuthHttpInterceptor(Logger logger,
      Provider<AuthenticationService> authenticationService, CoroutineContext ioCoroutineContext) {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideAuthHttpInterceptor(logger, authenticationService, ioCoroutineContext));
  }
}
