/*
 * Adapts the wrapped HttpRequest to a Volley Request. Volley pulls headers, body and content type
 * from the wrapped request on demand. It converts the raw reply into the caller's responseClass in
 * parseNetworkResponse, then hands success or failure to the listener on a new coroutine in the IO
 * context. Retries with backoff and telemetry apply only when the request sets shouldRetryRequest.
 * Any exception during parsing is reported to the exception handler and returned as a ParseError.
 */
package com.linkedin.audiencenetwork.networking.internal

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * HTTP Request with the Volley library.
 */
public class VolleyHttpRequest<T>(
    private val request: HttpRequest,
    private val listener: HttpResponseListener<T>,
    private val responseClass: Class<T>,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler?,
    private val logger: Logger?,
    private val gson: Gson,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    telemetryService: TelemetryService
) : Request<HttpResponse<T>>(request.method.ordinal, request.url, {}) {

    private companion object {
        private const val TAG = "VolleyHttpRequest"
    }

    init {
        // Only these requests get VolleyRetryPolicy and have connection and server errors marked
        // retryable; other requests keep Volley's default retry settings.
        if (request.shouldRetryRequest) {
            retryPolicy = VolleyRetryPolicy(telemetryService = telemetryService)
            setShouldRetryConnectionErrors(true)
            setShouldRetryServerErrors(true)
        }
    }

    /**
     * Returns a list of extra HTTP headers to go along with this request.
     *
     * @return Headers to be attached to the request
     */
    override fun getHeaders(): Map<String, String> {
        return request.headers
    }

    /**
     * Returns the raw POST or PUT body to be sent.
     */
    override fun getBody(): ByteArray {
        // contentBlock is invoked each time Volley reads the body, and its text is encoded with
        // the platform default charset. A missing body or content block gives an empty array.
        return request.body?.contentBlock?.invoke()?.toByteArray(Charset.defaultCharset())
            ?: byteArrayOf()
    }

    /**
     * Returns the content type of the POST or PUT body.
     */
    override fun getBodyContentType(): String {
        // Falls back to Volley's own default content type when the body or its contentType is
        // absent.
        return request.body?.contentType ?: super.getBodyContentType()
    }

    /**
     * Parse the http response.
     */
    override fun parseNetworkResponse(response: NetworkResponse?): Response<HttpResponse<T>> {
        // A null response becomes a ParseError without logging. Exceptions thrown while building
        // the result, such as JSON or Gson errors from the private overload, are caught here.
        return try {
            response?.let {
                logger?.debug(TAG) {
                    "parseNetworkResponse() called; response: ${response.data}"
                }

                Response.success(
                    HttpResponse(
                        statusCode = response.statusCode,
                        headers = response.headers,
                        body = parseNetworkResponse(response, responseClass),
                    ),
                    HttpHeaderParser.parseCacheHeaders(response)
                )
            } ?: Response.error(ParseError(response))
        } catch (ex: Exception) {
            liUncaughtExceptionHandler?.reportNonFatalAndThrowInDebug(
                classTag = TAG,
                throwable = ex
            )
            Response.error(ParseError(ex))
        }
    }

    /**
     * Call the specified listener with the successful outcome of the `HttpRequest` call.
     */
    override fun deliverResponse(response: HttpResponse<T>) {
        // Each delivery launches on a fresh scope, so the listener runs in the IO context rather
        // than on Volley's delivery thread. No handle to the job is kept.
        CoroutineScope(ioCoroutineContext).launch {
            listener.onSuccess(response)
        }
    }

    /**
     * Call the specified listener with response details in the event of failure.
     */
    override fun deliverError(error: VolleyError?) {
        CoroutineScope(ioCoroutineContext).launch {
            // A null error produces no listener callback at all.
            error?.let {
                // The status code is passed only when the server sent a reply. Failures without a
                // reply, such as timeouts, use the single-argument onFailure. In both cases the
                // reason is the full stack trace text.
                when (val httpStatusCode = it.networkResponse?.statusCode) {
                    null -> listener.onFailure(it.stackTraceToString())
                    else -> listener.onFailure(
                        reason = it.stackTraceToString(),
                        httpStatusCode = httpStatusCode
                    )
                }
            }
        }
    }

    /**
     * Convert raw response bytes into a message.
     */
    private fun parseNetworkResponse(
        response: NetworkResponse,
        responseClass: Class<T>
    ): T {
        @Suppress("UNCHECKED_CAST")
        return when {
            // Branches are tested in order against sample objects, so a broad class also matches.
            // For example, Any::class.java passes isInstance("") and gets a String.
            responseClass.isInstance("") -> {
                logger?.debug(TAG) { "Parsing response as String" }
                String(response.data, Charsets.UTF_8)
            }
            responseClass.isInstance(JSONObject()) -> {
                logger?.debug(TAG) { "Parsing response as JSONObject" }
                String(response.data, Charsets.UTF_8).let {
                    // An empty body yields null instead of a JSONObject, while non-empty invalid
                    // JSON throws.
                    if (it.isNotEmpty())
                        JSONObject(it)
                    else
                        null
                }
            }
            // Any DataModel subtype is decoded by Gson from the body read as UTF-8 text.
            DataModel::class.java.isAssignableFrom(responseClass) -> {
                logger?.debug(TAG) { "Parsing response as ${responseClass.simpleName}} data model" }
                gson.fromJson(
                    String(response.data, Charsets.UTF_8),
                    responseClass
                )
            }
            ByteArray::class.java.isAssignableFrom(responseClass) -> {
                logger?.debug(TAG) { "Parsing response as ByteArray" }
                // The byte array is returned as received, without copying.
                response.data
            }
            else -> {
                logger?.debug(TAG) { "Parsing response as ByteArrayInputStream" }
                // Every class not matched above receives a stream over the raw bytes. The cast to
                // T is unchecked, so a mismatch surfaces only where the caller uses the value.
                ByteArrayInputStream(response.data)
            }
        } as T

    }
}
