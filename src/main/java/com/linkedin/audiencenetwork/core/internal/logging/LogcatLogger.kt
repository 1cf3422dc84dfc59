/*
 * Writes log lines to Android logcat. All four level methods pass their arguments to logMessage.
 * It drops messages below the configured level, maps the level to a logcat priority, and then
 * builds and prints the text in a coroutine launched in the IO context. So the message lambda runs
 * off the caller's thread, and the order of output across calls is not guaranteed. Each line is
 * tagged "prefixTag-moduleTag" and starts with the printing thread's id and name.
 */
package com.linkedin.audiencenetwork.core.internal.logging

import android.content.Context
import android.util.Log
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class LogcatLogger(
    private val appContext: Context,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    @SdkProperty("LAN_SDK_PREFIX_TAG")
    internal val prefixTag: String,
    internal val moduleTag: String,
    val logcatLoggingLevel: LogcatLoggingLevel,
) : Logger {
    override fun debug(classTag: String, msg: (() -> String)?, throwable: Throwable?) {
        logMessage(
            logLevel = LogcatLoggingLevel.DEBUG,
            classTag = classTag,
            msg = msg,
            throwable = throwable
        )
    }

    override fun info(classTag: String, msg: (() -> String)?, throwable: Throwable?) {
        logMessage(
            logLevel = LogcatLoggingLevel.INFO,
            classTag = classTag,
            msg = msg,
            throwable = throwable
        )
    }

    override fun warn(classTag: String, msg: (() -> String)?, throwable: Throwable?) {
        logMessage(
            logLevel = LogcatLoggingLevel.WARN,
            classTag = classTag,
            msg = msg,
            throwable = throwable
        )
    }

    override fun error(classTag: String, msg: (() -> String)?, throwable: Throwable?) {
        logMessage(
            logLevel = LogcatLoggingLevel.ERROR,
            classTag = classTag,
            msg = msg,
            throwable = throwable
        )
    }

    private fun logMessage(
        logLevel: LogcatLoggingLevel,
        classTag: String,
        msg: (() -> String)? = null,
        throwable: Throwable? = null,
    ) {
        // The level is checked before the message lambda is ever called, so a dropped level builds
        // no string.
        if (!isLoggable(logLevel)) {
            return
        }

        val messageLogPriority = when (logLevel) {
            LogcatLoggingLevel.ERROR -> Log.ERROR
            LogcatLoggingLevel.WARN -> Log.WARN
            LogcatLoggingLevel.INFO -> Log.INFO
            LogcatLoggingLevel.DEBUG -> Log.DEBUG
            // A DISABLED message level can pass isLoggable, because that check compares ordinals.
            // It is dropped here instead.
            LogcatLoggingLevel.DISABLED -> return
        }

        // Always run logging in background thread using ioCoroutineContext
        val scope = CoroutineScope(ioCoroutineContext)
        scope.launch {
            // With only a throwable, the text is its stack trace alone. With both, it is "message
            // : stack trace".
            var resultString = msg?.invoke() ?: ""
            if (throwable != null) {
                resultString = if (resultString.isNotEmpty()) {
                    "$resultString : ${Log.getStackTraceString(throwable)}"
                } else {
                    Log.getStackTraceString(throwable)
                }
            }
            // Both null, or a lambda that returns "", gives this fixed placeholder text.
            if (resultString.isEmpty()) {
                resultString = "Empty/NULL log message"
            }
            // This names the IO worker thread that runs the coroutine, not the thread that called
            // the logger.
            val threadTagString =
                "[" + Thread.currentThread().id + "-" + Thread.currentThread().name + "]"
            Log.println(
                messageLogPriority,
                "$prefixTag-$moduleTag",
                "$threadTagString $classTag: $resultString"
            )
        }
    }

    private fun isLoggable(logLevel: LogcatLoggingLevel): Boolean {
        // The comparison depends on the order in which the LogcatLoggingLevel constants are
        // declared.
        return when (logcatLoggingLevel) {
            LogcatLoggingLevel.DISABLED -> {
                // Never log when logcatLoggingLevel is DISABLED
                false
            }
            else -> {
                // Allow logging for log levels whose ordinal is less than or equal to logcatLoggingLevel's
                logLevel.ordinal <= logcatLoggingLevel.ordinal
            }
        }
    }
}
