/*
 * Checks LogcatLogger's output as captured by Robolectric's ShadowLog: which priorities each
 * configured level lets through, the tag built from prefix and module, and the message format.
 * Most tests build the logger directly on Dispatchers.Unconfined, so the write has happened when
 * the call returns. The first test logs through an initialized SDK and polls, since its writes may
 * land later.
 */
package com.linkedin.audiencenetwork.core.logging

import android.util.Log
import com.linkedin.audiencenetwork.LinkedInAudienceNetwork
import com.linkedin.audiencenetwork.SECRET
import com.linkedin.audiencenetwork.SdkRule
import com.linkedin.audiencenetwork.awaitCallback
import com.linkedin.audiencenetwork.core.internal.logging.LogcatLogger
import com.linkedin.audiencenetwork.waitUntil
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LogcatLoggerTest {
    /**
     * The SDK is left uninitialized so the first test can initialize it with its own level and
     * prefix.
     */
    @get:Rule
    val sdk = SdkRule(initialize = false)

    /**
     * Pairs each entry's priority with the text after the first "] ", dropping the bracketed part
     * before it.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.type to it.msg.substringAfter("] ") }

    /**
     * The tag becomes prefix and module joined by a hyphen, P-M here; Unconfined runs the write on
     * the calling thread.
     */
    private fun logger(level: LogcatLoggingLevel) = LogcatLogger(sdk.app, Dispatchers.Unconfined, "P", "M", level)

    @Test
    fun theSdkLogsAtAndAboveItsLevelUnderItsTag() {
        check(awaitCallback {
            LinkedInAudienceNetwork.initialize(
                sdk.app, "1.0", SECRET, logcatLoggingLevel = LogcatLoggingLevel.WARN, prefixTag = "App", complete = it
            )
        })

        val logger = sdk.component.logcatLogger()
        logger.info("Cls") { "quiet" }
        logger.warn("Cls") { "loud" }

        // The SDK tag is prefixTag plus -CORE_MODULE, and each message is the class tag, a colon
        // and the text.
        waitUntil { logs("App-CORE_MODULE").contains(Log.WARN to "Cls: loud") }
        assertTrue(logs("App-CORE_MODULE").none { it.second.contains("quiet") })
    }

    @Test
    fun levelsFilterFromMostToLeastSevere() {
        val levels = mapOf(
            LogcatLoggingLevel.ERROR to listOf(Log.ERROR),
            LogcatLoggingLevel.INFO to listOf(Log.ERROR, Log.WARN, Log.INFO),
            LogcatLoggingLevel.DEBUG to listOf(Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG),
        )
        for ((level, written) in levels) {
            ShadowLog.clear()
            val logger = logger(level)
            logger.error("C") { "e" }
            logger.warn("C") { "w" }
            logger.info("C") { "i" }
            logger.debug("C") { "d" }
            assertEquals(written, logs("P-M").map { it.first })
        }
    }

    @Test
    fun disabledWritesNothingAndBuildsNoMessage() {
        var built = false

        // When disabled, the message lambda is never invoked, so building a costly message costs
        // nothing.
        logger(LogcatLoggingLevel.DISABLED).error("C") { built = true; "e" }

        assertTrue(ShadowLog.getLogsForTag("P-M").isEmpty())
        assertEquals(false, built)
    }

    @Test
    fun aThrowablesStackTraceIsAppended() {
        val logger = logger(LogcatLoggingLevel.DEBUG)
        val failure = IllegalStateException("boom")

        logger.warn("C", { "failed" }, failure)
        logger.warn("C", throwable = failure)
        logger.warn("C")

        val messages = logs("P-M").map { it.second }
        // A throwable's stack trace follows the message after " : ", or follows the class tag
        // directly when there is no message; with neither, a fixed placeholder is written.
        assertEquals("C: failed : ${Log.getStackTraceString(failure)}", messages[0])
        assertEquals("C: ${Log.getStackTraceString(failure)}", messages[1])
        assertEquals("C: Empty/NULL log message", messages[2])
    }
}
