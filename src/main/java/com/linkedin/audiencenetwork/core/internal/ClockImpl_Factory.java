/*
 * Supplies ClockImpl objects for Dagger; the clock needs no dependencies, so one shared factory
 * serves every caller and each get calls the no-argument constructor.
 */
package com.linkedin.audiencenetwork.core.internal;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ClockImpl_Factory implements Factory<ClockImpl> {
  @Override
  public ClockImpl get() {
    return newInstance();
  }

  public static ClockImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ClockImpl newInstance() {
    return new ClockImpl();
  }

  /**
   * The JVM initializes this holder only on first access to INSTANCE, which gives one lazily
   * created factory without explicit locking.
   */
  private static final class InstanceHolder {
    private static final ClockImpl_Factory INSTANCE = new ClockImpl_Factory();
  }
}
