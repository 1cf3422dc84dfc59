/*
 * Supplies a String qualified by SdkProperty by calling the companion's provideLanSdkVersion,
 * which takes no inputs. The factory has no state, so one lazily created instance is shared, and
 * each get() asks the module again.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("com.linkedin.audiencenetwork.core.SdkProperty")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory implements Factory<String> {
  @Override
  public String get() {
    return provideLanSdkVersion();
  }

  public static CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory create() {
    return InstanceHolder.INSTANCE;
  }

  // Wraps the module call so that a null return raises NullPointerException instead of being
  // injected.
  public static String provideLanSdkVersion() {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideLanSdkVersion());
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory();
  }
}
