package com.linkedin.audiencenetwork.networking.internal

import com.android.volley.DefaultRetryPolicy
import com.android.volley.VolleyError
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService

/**
 * The default socket timeout in milliseconds.
 */
public const val VOLLEY_DEFAULT_TIMEOUT_MS: Int = 2500

/**
 * Four retries allow up to five attempts in total.
 */
private const val VOLLEY_DEFAULT_MAX_RETRIES = 4

private const val VOLLEY_DEFAULT_BACKOFF_MULTI = 2.0f

/**
 * A default retry implementation for use with Volley.
 */
internal class VolleyRetryPolicy constructor(
    private var initialTimeoutMs: Int = VOLLEY_DEFAULT_TIMEOUT_MS,
    private val maxNumRetries: Int = VOLLEY_DEFAULT_MAX_RETRIES,
    private val backoffMultiplier: Float = VOLLEY_DEFAULT_BACKOFF_MULTI,
    private val telemetryService: TelemetryService
) : DefaultRetryPolicy(
    initialTimeoutMs,
    maxNumRetries,
    backoffMultiplier
) {
    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @param error The error code of the last attempt.
     * @throws VolleyError In the event that the retry could not be performed (for example if we
     * ran out of attempts).
     */
    @Throws(VolleyError::class)
    override fun retry(error: VolleyError) {
       if (shouldRetry(error)) {
           try {
               // Each retry grows the timeout by timeout × multiplier, so 2500 ms becomes 7500 ms
               // and then 22500 ms. The call throws once the retry count exceeds the maximum.
               super.retry(error)
           } catch (volleyError: VolleyError) {
               telemetryService.reportEvent(
                   event = TelemetryEvent(
                       type = TelemetryEventType.NETWORK_REQUEST_RETRY_LIMIT_REACHED,
                       severity = TelemetryEventSeverity.WARNING,
                       timestampInMillis = System.currentTimeMillis(),
                       description = "Network request retry limit reached."
                   )
               )
               throw volleyError
           }
       } else {
           throw error
       }
    }

    private fun shouldRetry(error: VolleyError): Boolean {
        // An error with no network response, such as a timeout or a dropped connection, is
        // retried.
        return when (error.networkResponse?.statusCode ?: return true) {
            in 200..299 -> false
            304 -> false
            in 400..499 -> when (error.networkResponse?.statusCode) {
                // These client errors fail at once. Other 4xx codes, such as 408 or 429, are
                // retried.
                401,
                403,
                404,
                413,
                400 -> false
                else -> true
            }
            // 509 fails at once. Other 5xx and unlisted codes are retried.
            509 -> false
            else -> true
        }
    }
}
