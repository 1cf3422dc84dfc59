package com.linkedin.audiencenetwork.networking.internal

import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import org.json.JSONObject
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

/**
 * Utility functions to help out the HttpURLConnection Service implementation
 */
internal object HttpURLConnectionHelper {

    /**
     * Adds various HTTP fields and headers passed into the request reference to the HttpURLConnection instance.
     */
    fun addFieldsInRequest(connection: HttpURLConnection, request: HttpRequest) {
        // Method and headers are set before the body is written. Once outputStream is opened the
        // connection is connected, and they can no longer be changed.
        connection.requestMethod = request.method.toString()

        // adding headers
        for (header in request.headers.entries) {
            connection.setRequestProperty(header.key, header.value)
        }

        // adding body if it exists
        request.body?.let {
            // No body is written when body, contentBlock or its result is null. OutputStreamWriter
            // uses the platform default charset.
            it.contentBlock?.let { contentBlock ->
                contentBlock()?.let { bodyString ->
                    connection.doOutput = true
                    connection.outputStream.use { outputStream ->
                        BufferedWriter(OutputStreamWriter(outputStream)).use { writer ->
                            writer.write(bodyString)
                            writer.flush()
                        }
                    }
                }
            }
        }
    }

    /**
     * Used in order to extract and process the server's response from the input HttpURLConnection.
     *
     * The input response listener is going to be updated accordingly to reflect whether the request was successful
     * or not successful.
     */
    fun <T> handleNetworkResponse(
        connection: HttpURLConnection,
        responseClass: Class<T>,
        responseListener: HttpResponseListener<T>,
        gson: Gson?,
        logger: Logger?,
    ) {
        // Only exactly 200 counts as success. Any other code, including other 2xx codes, goes to
        // onFailure.
        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            val response = HttpResponse(
                statusCode = connection.responseCode,
                headers = getResponseHeaders(connection),
                body = parseNetworkResponse(connection, responseClass, gson, logger),
            )
            responseListener.onSuccess(response)
        } else {
            responseListener.onFailure("Something went wrong. " +
                "Received status code ${connection.responseCode} instead of 200.", connection.responseCode)
        }
    }

    private fun getResponseHeaders(connection: HttpURLConnection): Map<String, String> {
        val headers = mutableMapOf<String, String>()

        val headerMap = connection.headerFields
        // The null key holds the status line, so it is skipped. A header with several values keeps
        // only the last one.
        for ((key, values) in headerMap) {
            if (key != null) {
                for (value in values) {
                    headers[key] = value
                }
            }
        }

        return headers
    }

    /**
     * Returns, in generic form, the network response from an input [HttpURLConnection] object.
     *
     * String, JSONObject, and custom model classes are returned when possible, otherwise ByteArray or InputStream
     * data are just returned as either a ByteArray or a ByteArrayInputStream.
     *
     * If an incompatible response type is passed into the responseClass parameter, then a class cast exception will be
     * thrown.
     */
    private fun <T> parseNetworkResponse(
        connection: HttpURLConnection,
        responseClass: Class<T>,
        gson: Gson?,
        logger: Logger?,
    ): T? {
        // The body is read as bytes, so binary data and line breaks come back unchanged. use
        // closes the connection's input stream.
        val responseBytes = connection.inputStream.use { it.readBytes() }
        val responseString = String(responseBytes)

        // Order matters. A responseClass of Object also passes the String check and gets the
        // String.
        val result: Any? = when {
            responseClass.isInstance("") -> {
                logger?.debug(classTag = "HttpURLConnectionHelper") { "Parsing response as String" }
                responseString
            }
            responseClass.isInstance(JSONObject()) -> {
                logger?.debug(classTag = "HttpURLConnectionHelper") { "Parsing response as JSONObject" }
                // An empty body yields null instead of a JSONException.
                if (responseString.isNotEmpty()) {
                    JSONObject(responseString)
                } else {
                    null
                }
            }
            DataModel::class.java.isAssignableFrom(responseClass) -> {
                logger?.debug(classTag = "HttpURLConnectionHelper") {
                    "Parsing response as ${responseClass.simpleName} data model"
                }
                // If gson is null, the result is null.
                gson?.fromJson(responseString, responseClass)
            }
            ByteArray::class.java.isAssignableFrom(responseClass) -> {
                logger?.debug(classTag = "HttpURLConnectionHelper") { "Parsing response as ByteArray" }
                responseBytes
            }
            else -> {
                // Any class not matched above, including InputStream, receives a
                // ByteArrayInputStream.
                logger?.debug(classTag = "HttpURLConnectionHelper") { "Parsing response as ByteArrayInputStream" }
                ByteArrayInputStream(responseBytes)
            }
        }

        // T is erased, so this cast never fails here. A mismatched type only throws where the
        // caller uses the value.
        @Suppress("UNCHECKED_CAST")
        return result as T?
    }
}
