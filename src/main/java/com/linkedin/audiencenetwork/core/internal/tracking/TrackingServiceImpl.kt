/*
 * Sends one tracking event to a remote endpoint and reports only whether delivery succeeded. The
 * event body and its event info are serialized separately, merged into one JSON object and wrapped
 * as a POST request body. The request goes through the injected NetworkService, whose callback
 * listener is bridged into the suspending send call. All of this runs on the injected IO coroutine
 * context.
 */
package com.linkedin.audiencenetwork.core.internal.tracking

import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.data.ResultWrapper
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpRequestBody
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.tracking.EventInfo
import com.linkedin.audiencenetwork.core.tracking.TrackingEvent
import com.linkedin.audiencenetwork.core.tracking.TrackingEventWrapper
import com.linkedin.audiencenetwork.core.tracking.TrackingService
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import org.json.JSONObject

@Singleton
@ExperimentalCoroutinesApi
internal class TrackingServiceImpl @Inject constructor(
    private val networkService: NetworkService,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler
) : TrackingService {
    /**
     * Returns SuccessWithoutData when the listener reports success and Failure when it reports
     * failure; the response payload is never read.
     */
    override suspend fun <Event : TrackingEvent> send(
        event: TrackingEventWrapper<Event>
    ): ResultWrapper<Unit> = withContext(context = ioCoroutineContext) {
        // The request body wraps the serialized event body and event info in one JSON object.
        val jsonRequestBody = HttpRequestBody(contentType = "application/json") {
            // With encodeDefaults on, properties still holding their default values are written
            // too, so the receiver gets every field.
            val json = Json { encodeDefaults = true }
            // Event is a generic, non-reified type, so the serializer carried by the wrapper must
            // be passed explicitly.
            val eventBodyJsonElement = json.encodeToJsonElement(
                event.eventBodySerializer,
                event.eventBody
            )
            // EventInfo is a concrete type, so the reified overload finds its serializer without
            // one being passed.
            val eventInfoJsonElement = json.encodeToJsonElement<EventInfo>(event.eventInfo)

            // Produces, for example, {"eventBody":{...},"eventInfo":{...}}, with the two keys in
            // that order.
            buildJsonObject {
                put("eventBody", eventBodyJsonElement)
                put("eventInfo", eventInfoJsonElement)
            }.toString()
        }
        val eventRequest = HttpRequestGenerator.generate(
            method = HttpRequest.Method.POST,
            path = "/event",
            httpRequestBody = jsonRequestBody,
            liUncaughtExceptionHandler = liUncaughtExceptionHandler,
            baseUrl = "events.tracker.example"
        )
        // Suspends the caller until one of the listener callbacks resumes it; if the caller is
        // cancelled first, the wait ends.
        suspendCancellableCoroutine { continuation ->
            networkService.execute(
                eventRequest,
                object : HttpResponseListener<JSONObject> {
                    override fun onSuccess(response: HttpResponse<JSONObject>) {
                        // The guard stops a late callback from resuming a continuation that was
                        // already cancelled or completed.
                        if (continuation.isActive) {
                            continuation.resume(ResultWrapper.SuccessWithoutData, null)
                        }
                    }

                    // For example, reason "timeout" with status 504 yields Failure(errorMsg =
                    // "timeout", debugData = "HTTP Status Code: 504").
                    override fun onFailure(reason: String, httpStatusCode: Int) {
                        if (continuation.isActive) {
                            continuation.resume(
                                ResultWrapper.Failure(
                                    errorMsg = reason,
                                    debugData = "HTTP Status Code: $httpStatusCode"
                                ),
                                null
                            )
                        }
                    }
                },
                JSONObject::class.java
            )
        }
    }
}
