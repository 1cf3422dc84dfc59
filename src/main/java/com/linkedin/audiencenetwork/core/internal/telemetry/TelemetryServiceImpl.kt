package com.linkedin.audiencenetwork.core.internal.telemetry

import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import org.json.JSONObject

private const val TAG = "TelemetryServiceImpl"

/**
 * How many [TelemetryEventSeverity.INFO] severity events we should collect before flushing them to the server.
 */
private const val INFO_EVENTS_THRESHOLD = 15

/**
 * How many [TelemetryEventSeverity.WARNING] severity events we should collect before flushing them to the server.
 */
private const val WARNING_EVENTS_THRESHOLD = 10

/**
 * How many [TelemetryEventSeverity.CRITICAL] severity events we should collect before flushing them to the server.
 */
private const val CRITICAL_EVENTS_THRESHOLD = 5

/**
 * Manages sending of telemetry events.
 */
@Singleton
class TelemetryServiceImpl @Inject constructor(
    @ModuleType("CORE_MODULE") private val logger: Logger,
    coreService: CoreService,
    private val networkService: NetworkService,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    private val lanSdkDataProvider: Provider<LanSdkDataProvider>
) : TelemetryService {

    /**
     * Buffer where all [TelemetryEventSeverity.INFO] severity events get collected before they are flushed
     * to the server.
     */
    private val infoEventsBufferQueue = ArrayDeque<JsonObject>(INFO_EVENTS_THRESHOLD)

    /**
     * Buffer where all [TelemetryEventSeverity.WARNING] severity events get collected before they are flushed
     * to the server.
     */
    private val warningEventsBufferQueue = ArrayDeque<JsonObject>(WARNING_EVENTS_THRESHOLD)

    /**
     * Buffer where all [TelemetryEventSeverity.CRITICAL] severity events get collected before they are flushed
     * to the server.
     */
    private val criticalEventsBufferQueue = ArrayDeque<JsonObject>(CRITICAL_EVENTS_THRESHOLD)

    /**
     * When the app component callback fires, all three buffers are flushed regardless of their
     * thresholds.
     */
    init {
        coreService.addAppComponentCallback {
            forceSendEvents()
        }
    }

    override fun reportEvent(event: TelemetryEvent, forceSend: Boolean) {
        logEvent(event, forceSend)

        // The event is encoded once here, so each buffer holds ready-to-send JSON rather than
        // TelemetryEvent instances.
        val eventJsonObject = Json.encodeToJsonElement(TelemetryEvent.serializer(), event).jsonObject

        when (event.severity) {
            TelemetryEventSeverity.INFO -> {
                // Each buffer is locked while it changes, since events come from several threads.
                synchronized(infoEventsBufferQueue) { infoEventsBufferQueue.add(eventJsonObject) }
                // The check uses >= because a failed send puts its batch back. For example, if
                // the 15th INFO event's send fails, the 16th INFO event triggers another send of
                // all 16.
                if (infoEventsBufferQueue.size >= INFO_EVENTS_THRESHOLD || forceSend) {
                    logger.debug(TAG, { "Dispatching ${infoEventsBufferQueue.size} INFO events to the server" })
                    sendEvents(infoEventsBufferQueue)
                }
            }
            TelemetryEventSeverity.WARNING -> {
                synchronized(warningEventsBufferQueue) { warningEventsBufferQueue.add(eventJsonObject) }
                if (warningEventsBufferQueue.size >= WARNING_EVENTS_THRESHOLD || forceSend) {
                    logger.debug(TAG, { "Dispatching ${warningEventsBufferQueue.size} WARNING events to the server" })
                    sendEvents(warningEventsBufferQueue)
                }
            }
            TelemetryEventSeverity.CRITICAL -> {
                synchronized(criticalEventsBufferQueue) { criticalEventsBufferQueue.add(eventJsonObject) }
                if (criticalEventsBufferQueue.size >= CRITICAL_EVENTS_THRESHOLD || forceSend) {
                    logger.debug(TAG, { "Dispatching ${criticalEventsBufferQueue.size} CRITICAL events to the server" })
                    sendEvents(criticalEventsBufferQueue)
                }
            }
        }
    }

    fun forceSendEvents() {
        logger.debug(TAG, { "forceSendEvents() called" })
        logger.debug(TAG, { "Dispatching ${infoEventsBufferQueue.size} INFO events to the server" })
        sendEvents(infoEventsBufferQueue)
        logger.debug(TAG, { "Dispatching ${warningEventsBufferQueue.size} WARNING events to the server" })
        sendEvents(warningEventsBufferQueue)
        logger.debug(TAG, { "Dispatching ${criticalEventsBufferQueue.size} CRITICAL events to the server" })
        sendEvents(criticalEventsBufferQueue)
    }

    /**
     * Skips empty buffers, so forceSendEvents() issues at most three requests and none for a
     * severity with nothing queued.
     */
    private fun sendEvents(eventsBufferQueue: ArrayDeque<JsonObject>) {
        // The batch is taken out of the buffer at once, so events reported while it is in flight
        // wait for the next send instead of going out twice or being cleared unsent.
        val events = synchronized(eventsBufferQueue) {
            if (eventsBufferQueue.isEmpty()) {
                return
            }
            eventsBufferQueue.toList().also { eventsBufferQueue.clear() }
        }
        CoroutineScope(ioCoroutineContext).launch {
            // The provider is resolved inside the coroutine, on the IO context, each time a batch
            // is sent.
            val lanSdkClient = lanSdkDataProvider.get().getLanSdkClientInJSONFormat()
            val httpRequest = HttpRequestGenerator.generate(
                method = HttpRequest.Method.POST,
                path = "/lanSdkTelemetryEvents",
                headers = mapOf("X-RestLi-Method" to "action"),
                contentType = "application/json",
                queryTunnelParameters = mapOf("action" to "submit"),
                jsonBodyPayload = mapOf(
                    "lanSdkClient" to lanSdkClient,
                    "events" to events.toString()
                ),
                liUncaughtExceptionHandler = liUncaughtExceptionHandler
            )
            networkService.execute(
                request = httpRequest,
                listener = object : HttpResponseListener<JSONObject> {
                    override fun onSuccess(response: HttpResponse<JSONObject>) {
                        logger.debug(TAG, { "onSuccess(response: $response)" })
                    }

                    override fun onFailure(reason: String, httpStatusCode: Int) {
                        logger.warn(TAG, { "Failed to send events to the server; reason: $reason, " +
                                "httpStatusCode: $httpStatusCode" })
                        // On failure the batch goes back to the front of its buffer and goes out
                        // again with the next flush of that severity.
                        synchronized(eventsBufferQueue) { eventsBufferQueue.addAll(0, events) }
                    }
                },
                responseClass = JSONObject::class.java
            )
        }
    }

    /**
     * Queued events are dropped without being sent. The clearing runs asynchronously on the IO
     * context, so it happens after this method returns.
     */
    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG, { "shutdown() called" })
            synchronized(infoEventsBufferQueue) { infoEventsBufferQueue.clear() }
            synchronized(warningEventsBufferQueue) { warningEventsBufferQueue.clear() }
            synchronized(criticalEventsBufferQueue) { criticalEventsBufferQueue.clear() }
        }
    }

    /**
     * The log level follows severity: INFO goes to info, WARNING to warn, and CRITICAL to error.
     */
    private fun logEvent(event: TelemetryEvent, forceSend: Boolean) {
        when (event.severity) {
            TelemetryEventSeverity.INFO -> logger.info(TAG, { "reportEvent(forceSend: $forceSend) called for $event" })
            TelemetryEventSeverity.WARNING -> logger.warn(TAG, { "reportEvent(forceSend: $forceSend) called for $event" })
            TelemetryEventSeverity.CRITICAL -> logger.error(TAG, { "reportEvent(forceSend: $forceSend) called for $event" })
        }
    }
}
