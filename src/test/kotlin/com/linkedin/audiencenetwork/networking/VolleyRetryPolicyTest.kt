/*
 * Checks which Volley errors VolleyRetryPolicy retries. A fixed set of statuses rethrows the error
 * at once and counts no retry. Other statuses, and errors without a response, count a retry and
 * grow the timeout, until the fifth retry throws and reports one telemetry event. The
 * TelemetryService here only collects what the policy reports.
 */
package com.linkedin.audiencenetwork.networking

import com.android.volley.NetworkResponse
import com.android.volley.VolleyError
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import com.linkedin.audiencenetwork.networking.internal.VolleyRetryPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class VolleyRetryPolicyTest {
    private val reported = mutableListOf<TelemetryEvent>()
    private val telemetry = object : TelemetryService {
        override fun reportEvent(event: TelemetryEvent, forceSend: Boolean) {
            reported.add(event)
        }

        override fun shutdown() = Unit
    }

    /**
     * A null status gives an error with no network response, as for a failed connection.
     */
    private fun error(statusCode: Int?) =
        VolleyError(statusCode?.let { NetworkResponse(it, ByteArray(0), false, 0, emptyList()) })

    @Test
    fun theseStatusesFailAtOnce() {
        listOf(200, 304, 400, 401, 403, 404, 413, 509).forEach { status ->
            val policy = VolleyRetryPolicy(telemetryService = telemetry)
            val error = error(status)
            // retry rethrows the very error it was given, and the count stays at 0.
            assertSame(error, assertThrows(VolleyError::class.java) { policy.retry(error) })
            assertEquals(0, policy.currentRetryCount)
        }
        assertTrue(reported.isEmpty())
    }

    @Test
    fun otherStatusesAreRetriedWithBackoffUntilTheLimit() {
        listOf(null, 408, 429, 500, 503).forEach { status ->
            val policy = VolleyRetryPolicy(telemetryService = telemetry)
            policy.retry(error(status))
            assertEquals(1, policy.currentRetryCount)
            // 7500 ms is the 2500 ms start plus 2500 times a backoff of 2: each retry adds the
            // timeout times the backoff factor.
            assertEquals(2500 + 2500 * 2, policy.currentTimeout)
        }

        val policy = VolleyRetryPolicy(telemetryService = telemetry)
        // Four retries pass; the fifth exceeds the limit, throws, and sends the single WARNING
        // event.
        repeat(4) { policy.retry(error(500)) }
        assertThrows(VolleyError::class.java) { policy.retry(error(500)) }
        val event = reported.single()
        assertEquals(TelemetryEventType.NETWORK_REQUEST_RETRY_LIMIT_REACHED, event.type)
        assertEquals(TelemetryEventSeverity.WARNING, event.severity)
    }
}
