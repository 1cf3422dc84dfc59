/*
 * Installs a process-wide default uncaught-exception handler, but only when graceful SDK crash
 * handling is enabled at construction. The new handler wraps whatever default handler was set
 * before it. A crash whose stack trace has a frame from a com.linkedin.audiencenetwork class goes
 * into an AssertionError, which is logged as an error through the core logger. Any other crash
 * goes to the earlier default handler, if there was one.
 */
package com.linkedin.audiencenetwork.core.internal.exceptionhandler

import android.content.Context
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LiUncaughtExceptionHandlerImpl @Inject constructor(
    private val appContext: Context,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @SdkProperty("HANDLE_SDK_CRASHES_GRACEFULLY") private val handleSdkCrashesGracefully: Boolean,
) : LiUncaughtExceptionHandler {

    /**
     * The current default handler is read before it is replaced, so crashes outside the SDK still
     * reach it. When the flag is false, no handler is installed.
     */
    init {
        if (handleSdkCrashesGracefully) {
            Thread.setDefaultUncaughtExceptionHandler(
                UncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler(), this)
            )
        }
    }

    override fun shouldHandle(thread: Thread, exception: Throwable): Boolean {
        // Every frame is checked, not just the top one. An app crash that passed through SDK code
        // anywhere in its trace counts as an SDK crash. The stack traces of the causes are not
        // checked.
        exception.stackTrace.forEach { element ->
            if (element.className.startsWith("com.linkedin.audiencenetwork")) {
                return true
            }
        }

        return false
    }

    override fun reportNonFatalAndThrowInDebug(
        classTag: String,
        msg: (() -> String)?,
        throwable: Throwable?,
    ) {
        // Wrap the report in an AssertionError and log it as a non-fatal error.
        val message = msg?.invoke()
        // The message lambda runs once, on the calling thread, before the wrapper is built. If
        // both the message and the throwable are null, the AssertionError is empty.
        val assertionError = if (message != null && throwable != null) {
            AssertionError(message, throwable)
        } else if (message != null) {
            AssertionError(message)
        } else if (throwable != null) {
            AssertionError(throwable)
        } else {
            AssertionError()
        }

        // The caller's message is carried only inside the AssertionError. The logged text is this
        // fixed string.
        logger.error(
            classTag = classTag,
            msg = { "Throwing non fatal exception" },
            throwable = assertionError
        )
    }

    private class UncaughtExceptionHandler(
        private val encapsulatedUncaughtExceptionHandler: Thread.UncaughtExceptionHandler?,
        private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    ) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, exception: Throwable) {
            if (liUncaughtExceptionHandler.shouldHandle(thread, exception)) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    classTag = "LiUncaughtExceptionHandlerImpl",
                    msg = null,
                    throwable = exception
                )
            } else {
                // If there was no earlier default handler, nothing is done with the crash.
                encapsulatedUncaughtExceptionHandler?.uncaughtException(thread, exception)
            }
        }
    }
}
