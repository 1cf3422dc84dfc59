package com.linkedin.audiencenetwork.core.logging

/**
 * SDK logger. The message is a lambda, so it is built only when the level is logged.
 */
interface Logger {
    fun debug(classTag: String, msg: (() -> String)? = null, throwable: Throwable? = null)

    fun info(classTag: String, msg: (() -> String)? = null, throwable: Throwable? = null)

    fun warn(classTag: String, msg: (() -> String)? = null, throwable: Throwable? = null)

    fun error(classTag: String, msg: (() -> String)? = null, throwable: Throwable? = null)

    /**
     * Trailing-lambda forms, as in `logger.debug(TAG) { "message" }`.
     */
    fun debug(classTag: String, msg: () -> String) = debug(classTag, msg, null)

    fun info(classTag: String, msg: () -> String) = info(classTag, msg, null)

    fun warn(classTag: String, msg: () -> String) = warn(classTag, msg, null)

    fun error(classTag: String, msg: () -> String) = error(classTag, msg, null)
}
