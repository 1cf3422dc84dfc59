package com.linkedin.audiencenetwork.core.exceptionhandler

/**
 * AudienceNetwork SDK top level exception handler.
 */
interface LiUncaughtExceptionHandler {
  /**
   * Should we handle this crash as an SDK crash instead of a client app crash.
   *
   * @param thread The thread.
   * @param exception The exception.
   * @return Whether the AN SDK should handle and report the exception.
   */
  fun shouldHandle(thread: Thread, exception: Throwable): Boolean

  /**
   * Function to report non-fatal exceptions and throw in debug mode.
   */
  fun reportNonFatalAndThrowInDebug(classTag: String, msg: (() -> String)? = null, throwable: Throwable? = null)
}
