package com.linkedin.audiencenetwork.core.logging

/**
 * Logcat logging level.
 */
enum class LogcatLoggingLevel {
  /**
   * Constants run from most to least severe, with DISABLED last.
   */
  ERROR,
  WARN,
  INFO,
  DEBUG,

  /**
   * Logcat is disabled
   */
  DISABLED
}
