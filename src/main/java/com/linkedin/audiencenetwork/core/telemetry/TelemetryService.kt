package com.linkedin.audiencenetwork.core.telemetry

/**
 * Collects telemetry events and sends them to the server.
 */
interface TelemetryService {
    /**
     * Queues [event]; the queue of its severity is sent when full, or at once with [forceSend].
     */
    fun reportEvent(event: TelemetryEvent, forceSend: Boolean = false)

    /**
     * Drops the queued events.
     */
    fun shutdown()
}
