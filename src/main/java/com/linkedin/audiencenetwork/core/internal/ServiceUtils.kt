package com.linkedin.audiencenetwork.core.internal

import android.content.Context
import android.content.SharedPreferences

/**
 * Utility that contains utility methods for services.
 */
internal object ServiceUtils {

  /**
   * Checks if the initialization for shutdown state is active.
   */
  fun isInitializedForShutdown(appContext: Context): Boolean =
    getStorageStateSharedPreferences(appContext).getBoolean(INITIALIZATION_FOR_SHUTDOWN_KEY, false)

  /**
   * Updates the initialization for shutdown state in a persistent way.
   */
  fun initializeForShutdown(appContext: Context, shouldInitializeForShutdown: Boolean) {
    // The value is written only when it changes. A missing key reads as false, so storing false on
    // fresh storage writes nothing.
    if (isInitializedForShutdown(appContext) != shouldInitializeForShutdown) {
      // apply() updates memory at once and writes to disk asynchronously, so later reads in this
      // process already see the value.
      getStorageStateSharedPreferences(appContext).edit()
        .putBoolean(INITIALIZATION_FOR_SHUTDOWN_KEY, shouldInitializeForShutdown).apply()
    }
  }

  // Private utility methods to return the correct [[SharedPreferences]].
  private fun getStorageStateSharedPreferences(appContext: Context): SharedPreferences = appContext.getSharedPreferences(
    INITIALIZATION_FOR_SHUTDOWN_PREFS, Context.MODE_PRIVATE)

  // Name and key of the initialization for shutdown [[SharedPreferences]].
  private const val INITIALIZATION_FOR_SHUTDOWN_PREFS = "init_for_shutdown_shared_preferences"
  private const val INITIALIZATION_FOR_SHUTDOWN_KEY = "initialization_for_shutdown"
}
