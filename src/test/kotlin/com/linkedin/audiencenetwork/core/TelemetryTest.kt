/*
 * Drives the SDK's telemetry service and reads back the batches that the rule's server received.
 * The tests expect events to wait in per-severity queues until a severity reaches its threshold,
 * the event is forced, or the app goes to the background. Sending is asynchronous, so every check
 * polls the server's recorded batches with waitUntil rather than asking the service.
 */
package com.linkedin.audiencenetwork.core

import android.content.ComponentCallbacks2
import com.linkedin.audiencenetwork.SdkRule
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class TelemetryTest {
    @get:Rule
    val sdk = SdkRule()

    /**
     * A getter, so each test reads the service from the component that the rule built for that
     * test.
     */
    private val telemetry get() = sdk.component.telemetryService()

    private fun event(severity: TelemetryEventSeverity, description: String) =
        TelemetryEvent(TelemetryEventType.MODEL_PREDICTION_FAILED, severity, System.currentTimeMillis(), description)

    /**
     * Returns the first received batch holding an event with this description, or null; optString
     * does not throw for an event that lacks a description.
     */
    private fun batchWith(description: String) =
        sdk.server.telemetryBatches.firstOrNull { batch -> batch.events.any { it.optString("description") == description } }

    @Test
    fun aForcedEventGoesOutAtOnceWithTheClient() {
        telemetry.reportEvent(event(TelemetryEventSeverity.INFO, "forced"), true)

        // The forced event still travels asynchronously, so the test polls until its batch has
        // arrived.
        waitUntil { batchWith("forced") != null }
        val batch = batchWith("forced")!!
        // Each batch carries a client block, and its session UUID must match the one the
        // authentication service holds.
        assertEquals(
            sdk.component.authenticationService().clientSessionUUID,
            batch.lanSdkClient.getString("clientSessionUUID")
        )
        val sent = batch.events.single { it.optString("description") == "forced" }
        assertEquals("MODEL_PREDICTION_FAILED", sent.getString("type"))
        assertEquals("INFO", sent.getString("severity"))
    }

    @Test
    fun eventsWaitForTheirThresholdAndAFailedBatchStaysQueued() {
        (1..4).forEach { telemetry.reportEvent(event(TelemetryEventSeverity.CRITICAL, "critical-$it")) }
        // A forced event of another severity goes out alone: the four CRITICAL ones still wait.
        telemetry.reportEvent(event(TelemetryEventSeverity.INFO, "marker"), true)
        waitUntil { batchWith("marker") != null }
        // Checked right after the marker arrives: had the CRITICAL events gone out with it, a
        // batch holding them would already be recorded.
        assertEquals(null, batchWith("critical-1"))

        // With the server down, the batch that the next event triggers cannot be delivered.
        sdk.server.stop()
        telemetry.reportEvent(event(TelemetryEventSeverity.CRITICAL, "critical-5"))
        // The fifth reaches the threshold, and its batch fails to send; the failure is delivered
        // through the main looper, which waitUntil idles.
        val failed = System.currentTimeMillis() + 1_500
        waitUntil { System.currentTimeMillis() > failed }
        sdk.server.start()
        telemetry.reportEvent(event(TelemetryEventSeverity.CRITICAL, "critical-6"))

        waitUntil { batchWith("critical-6") != null }
        val descriptions = batchWith("critical-6")!!.events.map { it.getString("description") }
        // The sixth event triggers a batch holding all six events in reporting order, which shows
        // the failed batch's five events were kept rather than dropped.
        assertEquals((1..6).map { "critical-$it" }, descriptions)
    }

    @Test
    fun eachEventIsSentOnceThoughMoreArriveWhileABatchIsInFlight() {
        (1..20).forEach { telemetry.reportEvent(event(TelemetryEventSeverity.CRITICAL, "burst-$it")) }

        waitUntil { batchWith("burst-20") != null }
        Thread.sleep(500) // a repeated batch would have arrived by now
        // Twenty events cross the CRITICAL threshold more than once while a send may be in flight;
        // comparing sorted lists catches both a lost event and a duplicate.
        val sent = sdk.server.telemetryEvents.map { it.getString("description") }.filter { it.startsWith("burst-") }
        assertEquals((1..20).map { "burst-$it" }.sorted(), sent.sorted())
    }

    @Test
    fun goingToTheBackgroundFlushesTheQueues() {
        telemetry.reportEvent(event(TelemetryEventSeverity.WARNING, "queued"))

        // TRIM_MEMORY_UI_HIDDEN is the callback Android sends when the app's UI stops being
        // visible; the single WARNING event must be flushed although no threshold was reached.
        sdk.app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)

        waitUntil { batchWith("queued") != null }
        // The flushed batch must hold only WARNING events, so each queue is flushed by itself.
        assertTrue(batchWith("queued")!!.events.all { it.getString("severity") == "WARNING" })
    }
}
