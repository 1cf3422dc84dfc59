/*
 * Runs the same checks against both network services, which httpURLConnectionEnabled selects at
 * initialization. The server's token answer must parse into JSONObject, String, ByteArray,
 * InputStream and a DataModel, and raw bytes from a local HttpServer must arrive unchanged.
 * Interceptors must run in list order, with a refusal stopping the request. The Volley service's
 * data-model cache is checked separately, and since the rule leaves the SDK uninitialized, each
 * test sets the flag and initializes first.
 */
package com.linkedin.audiencenetwork.networking

import com.linkedin.audiencenetwork.LinkedInAudienceNetwork
import com.linkedin.audiencenetwork.SECRET
import com.linkedin.audiencenetwork.SdkRule
import com.linkedin.audiencenetwork.awaitCallback
import com.linkedin.audiencenetwork.call
import com.linkedin.audiencenetwork.core.LinkedInAudienceNetworkConfig
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.networking.HttpInterceptResult
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.networking.internal.HttpURLConnectionServiceImpl
import com.linkedin.audiencenetwork.networking.internal.VolleyNetworkServiceImpl
import com.linkedin.audiencenetwork.tokenRequest
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.io.InputStream
import java.net.InetSocketAddress

/** The token answer, parsed as a data model. */
class TokenAnswer(val value: TokenValue?) : DataModel

/**
 * Holds the token and its lifetime in seconds, as nested under value in the server's answer.
 */
class TokenValue(val token: String?, val expiresInSeconds: Long)

/** Records what it sees in [seen]; refuses requests unless [proceed]. */
class RecordingInterceptor(
    private val name: String,
    private val seen: MutableList<String>,
    private val proceed: Boolean = true,
) : HttpInterceptor {
    /**
     * Intercepts every request.
     */
    override fun shouldIntercept(httpRequest: HttpRequest) = true

    override fun intercept(httpRequest: HttpRequest): HttpInterceptResult {
        seen.add("$name:request")
        // A refusal carries a reason naming the interceptor, while a pass carries none.
        return HttpInterceptResult(proceed, if (proceed) null else "refused by $name")
    }

    override fun <T> intercept(httpResponse: HttpResponse<T>) {
        seen.add("$name:response:${httpResponse.statusCode}")
    }
}

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class NetworkServiceTest {
    @get:Rule
    val sdk = SdkRule(initialize = false)

    private fun initialize(httpURLConnection: Boolean) {
        LinkedInAudienceNetworkConfig.httpURLConnectionEnabled = httpURLConnection
        check(awaitCallback { LinkedInAudienceNetwork.initialize(sdk.app, "1.0", SECRET, it) })
    }

    private val network get() = sdk.component.networkService()

    /**
     * Fails with the whole call result as its message when there is no body, so a failed request
     * shows its reason.
     */
    private fun <T> tokenAnswer(responseClass: Class<T>): T =
        network.call(tokenRequest(sdk.component), responseClass).let { checkNotNull(it.response?.body) { it.toString() } }

    private fun assertEachResponseTypeIsParsed() {
        val json = tokenAnswer(JSONObject::class.java)
        // The server grants tokens for 3600 s.
        assertEquals(3600, json.getJSONObject("value").getLong("expiresInSeconds"))
        assertTrue(JSONObject(tokenAnswer(String::class.java)).getJSONObject("value").has("token"))
        assertTrue(JSONObject(String(tokenAnswer(ByteArray::class.java))).has("value"))
        assertTrue(JSONObject(tokenAnswer(InputStream::class.java).readBytes().decodeToString()).has("value"))
        val model = tokenAnswer(TokenAnswer::class.java)
        assertEquals(3600, model.value!!.expiresInSeconds)
        // The parsed token must be the one the server issued last, since this call made the latest
        // token request.
        assertEquals(sdk.server.issuedTokens.last().token, model.value.token)

        // Sequences that are not valid UTF-8 also catch a service that decodes the body as text.
        val bytes = ByteArray(256) { it.toByte() } // every byte value, line breaks among them
        // Port 0 lets the system choose a free port, which is read back from address.
        val binaryServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The declared length equals the byte count, so the body goes out with a fixed length.
            createContext("/") { it.sendResponseHeaders(200, bytes.size.toLong()); it.responseBody.use { body -> body.write(bytes) } }
            start()
        }
        try {
            val request = HttpRequest("http://127.0.0.1:${binaryServer.address.port}/").apply { method = HttpRequest.Method.GET }
            assertArrayEquals(bytes, network.call(request, ByteArray::class.java).response!!.body)
            assertArrayEquals(bytes, network.call(request, InputStream::class.java).response!!.body!!.readBytes())
        } finally {
            binaryServer.stop(0)
        }
    }

    private fun assertInterceptorsRunInOrderAndARefusalStops() {
        val seen = mutableListOf<String>()
        val passing = listOf(RecordingInterceptor("first", seen), RecordingInterceptor("second", seen))
        assertEquals(200, network.call(tokenRequest(sdk.component), JSONObject::class.java, passing).response!!.statusCode)
        // Requests pass through interceptors in list order, and responses reach them in the same
        // order.
        assertEquals(listOf("first:request", "second:request", "first:response:200", "second:response:200"), seen)

        seen.clear()
        val tokens = sdk.server.issuedTokens.size
        val refusing = listOf(RecordingInterceptor("first", seen, proceed = false), RecordingInterceptor("second", seen))
        // The first interceptor's refusal stops the chain: the second never sees the request, the
        // reason says so, and the unchanged issued-token count shows that nothing reached the
        // server.
        assertTrue(network.call(tokenRequest(sdk.component), JSONObject::class.java, refusing).reason!!.contains("doesn't want to proceed"))
        assertEquals(listOf("first:request"), seen)
        assertEquals(tokens, sdk.server.issuedTokens.size)
    }

    @Test
    fun volleyParsesResponsesAndRunsInterceptors() {
        initialize(httpURLConnection = false)
        assertTrue(network is VolleyNetworkServiceImpl)

        assertEachResponseTypeIsParsed()
        assertInterceptorsRunInOrderAndARefusalStops()
    }

    @Test
    fun httpURLConnectionParsesResponsesAndRunsInterceptors() {
        initialize(httpURLConnection = true)
        assertTrue(network is HttpURLConnectionServiceImpl)

        assertEachResponseTypeIsParsed()
        assertInterceptorsRunInOrderAndARefusalStops()
    }

    @Test
    fun volleyCachesDataModels() {
        initialize(httpURLConnection = false)
        val token = AccessToken("cached", 60, 1_000)

        // The last argument is an absolute expiry time in millis, so Long.MAX_VALUE keeps the
        // entry valid.
        network.putDataModelInCache("key", AccessToken.serializer(), token, Long.MAX_VALUE)
        assertEquals(token, network.getCachedDataModel("key", AccessToken.serializer()))

        // An expiry 1 ms in the past makes the entry unreadable at once.
        network.putDataModelInCache("old", AccessToken.serializer(), token, System.currentTimeMillis() - 1)
        assertNull(network.getCachedDataModel("old", AccessToken.serializer()))

        // Removal returns true only when an entry was present, so the second removal returns
        // false.
        assertTrue(network.removeDataFromCache("key"))
        assertNull(network.getCachedDataModel("key", AccessToken.serializer()))
        assertFalse(network.removeDataFromCache("key"))
    }
}
