/*
 * Supplies the client application id as a String qualified by SdkProperty, by passing the
 * application Context to the companion's provider method. Each get() reads the context provider
 * again and calls the module anew, and nothing is cached here.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("com.linkedin.audiencenetwork.core.SdkProperty")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory implements Factory<String> {
  // This provider is read only inside get(), so building the factory does not touch the context.
  private final Provider<Context> appContextProvider;

  public CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory(
      Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public String get() {
    return provideClientApplicationId(appContextProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory create(
      Provider<Context> appContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory(appContextProvider);
  }

  // A null from the module raises NullPointerException here, so injection sites never see a null
  // id.
  public static String provideClientApplicationId(Context appContext) {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideClientApplicationId(appContext));
  }
}
