package com.linkedin.audiencenetwork.core.exceptionhandler

/**
 * Utility class for exception handling.
 */
object ExceptionUtils {
  /**
   * Starts disabled; only enableSafeMode and disableSafeMode change it.
   */
  private var isSafeModeEnabled = false

  /**
   * Enable safe mode.
   */
  fun enableSafeMode() {
    isSafeModeEnabled = true
  }

  /**
   * Disable safe mode.
   */
  fun disableSafeMode() {
    isSafeModeEnabled = false
  }

  /**
   * Check if safe mode is enabled.
   */
  fun isSafeModeEnabled(): Boolean {
    return isSafeModeEnabled
  }
}
