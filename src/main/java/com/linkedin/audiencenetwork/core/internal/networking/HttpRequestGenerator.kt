package com.linkedin.audiencenetwork.core.internal.networking

import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpRequestBody
import java.net.URLEncoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Builds the [HttpRequest]s that the SDK sends to its servers.
 */
internal object HttpRequestGenerator {

    /**
     * Generates a request to `https://<baseUrl><path>?<queryTunnelParameters>`.
     *
     * The body is [httpRequestBody] when given, else a JSON object built from [jsonBodyPayload], in
     * which a value that is JSON text (an object or an array) is embedded as JSON and any other
     * value as a string. A payload that can't be built is reported, and the request goes without
     * a body.
     */
    @Suppress("LongParameterList")
    fun generate(
        method: HttpRequest.Method,
        path: String,
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        headers: Map<String, String> = emptyMap(),
        acceptEncoding: String = Routes.APPLICATION_JSON_CONTENT_TYPE,
        contentType: String = Routes.APPLICATION_JSON_CONTENT_TYPE,
        queryTunnelParameters: Map<String, String> = emptyMap(),
        jsonBodyPayload: Map<String, String>? = null,
        httpRequestBody: HttpRequestBody? = null,
        baseUrl: String = Routes.LINKEDIN_HOST,
    ): HttpRequest {
        val query = queryTunnelParameters.entries.joinToString(separator = "&") { (key, value) ->
            "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
        }
        val url = "${Routes.HTTPS_SCHEME}://$baseUrl$path" + if (query.isEmpty()) "" else "?$query"

        val body = httpRequestBody ?: jsonBodyPayload?.let { payload ->
            try {
                val json = JsonObject(payload.mapValues { (_, value) -> toJsonElement(value) }).toString()
                HttpRequestBody(contentType) { json }
            } catch (ex: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    "HttpRequestGenerator",
                    { "Failed to build the body of the request to $url" },
                    ex
                )
                null
            }
        }

        return HttpRequest(url).apply {
            this.method = method
            this.body = body
            this.headers = (headers + mapOf(
                Routes.RESPONSE_CONTENT_TYPE_KEY to acceptEncoding,
                Routes.REQUEST_CONTENT_TYPE_KEY to (httpRequestBody?.contentType ?: contentType),
                Routes.RESTLI_PROTOCOL_VERSION_KEY to Routes.RESTLI_PROTOCOL_VERSION_VALUE,
            )).toMutableMap()
        }
    }

    private fun toJsonElement(value: String): JsonElement {
        val trimmed = value.trim()
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            val element = Json.parseToJsonElement(trimmed)
            if (element is JsonObject || element is JsonArray) return element
        }
        return JsonPrimitive(value)
    }
}
