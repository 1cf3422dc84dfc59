package com.linkedin.audiencenetwork

import android.app.Application
import android.os.Looper
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.LinkedInAudienceNetworkConfig
import com.linkedin.audiencenetwork.core.internal.bindings.CoreComponent
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AndroidKeyStoreStandIn
import stubs.SdkServerStandIn
import java.security.Security
import java.util.concurrent.atomic.AtomicReference

const val SECRET = "client-secret-1"

/**
 * Runs [start] and idles the main looper (where the SDK delivers its callbacks) until the callback
 * it was handed has been called, then returns what the callback got.
 */
fun <T> awaitCallback(timeoutMs: Long = 30_000, start: ((T) -> Unit) -> Unit): T {
    val result = AtomicReference<Any?>(NOT_YET)
    start { result.set(it) }
    waitUntil(timeoutMs) { result.get() !== NOT_YET }
    @Suppress("UNCHECKED_CAST")
    return result.get() as T
}

/** Idles the main looper until [condition] holds; fails after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

private val NOT_YET = Any()

/**
 * The host app's part: registers the keystore stand-in, starts the server replacement (accepting
 * [SECRET]) and, with [initialize], initializes the SDK with [secret]; shuts all down after.
 * Test classes that use it run with `@ConscryptMode(OFF)`.
 */
class SdkRule(private val initialize: Boolean = true, private val secret: String = SECRET) : ExternalResource() {
    val server = SdkServerStandIn(setOf(SECRET))
    val app: Application get() = RuntimeEnvironment.getApplication()
    internal val component: CoreComponent get() = checkNotNull(CoreServiceProvider.component)

    override fun before() {
        Security.addProvider(AndroidKeyStoreStandIn())
        server.start()
        if (initialize) {
            check(awaitCallback { LinkedInAudienceNetwork.initialize(app, "1.0", secret, it) })
        }
    }

    override fun after() {
        try {
            awaitCallback<Boolean> { LinkedInAudienceNetwork.shutdown(app, it) }
        } finally {
            LinkedInAudienceNetworkConfig.httpURLConnectionEnabled = false
            server.stop()
            Security.removeProvider(AndroidKeyStoreStandIn.NAME)
        }
    }
}

/** Runs [block] off the main thread and idles the main looper until it returns. */
fun <T> awaitSuspend(block: suspend () -> T): T =
    awaitCallback { done -> CoroutineScope(Dispatchers.Default).launch { done(block()) } }

/** What a [NetworkService] call answered: the response, or the failure's reason and status code. */
data class Answer<T>(val response: HttpResponse<T>? = null, val reason: String? = null, val status: Int = -1)

/** Executes [request] and waits for its answer. */
fun <T> NetworkService.call(
    request: HttpRequest,
    responseClass: Class<T>,
    interceptors: List<HttpInterceptor> = emptyList(),
): Answer<T> = awaitCallback { done ->
    execute(request, object : HttpResponseListener<T> {
        override fun onSuccess(response: HttpResponse<T>) = done(Answer(response))
        override fun onFailure(reason: String, httpStatusCode: Int) = done(Answer(reason = reason, status = httpStatusCode))
    }, responseClass, interceptors)
}

/** The SDK's own token request, as the authentication service makes it. */
internal fun tokenRequest(component: CoreComponent, secret: String = SECRET): HttpRequest = HttpRequestGenerator.generate(
    method = HttpRequest.Method.POST,
    path = "/lanSdkAccessTokens",
    liUncaughtExceptionHandler = component.liUncaughtExceptionHandler(),
    queryTunnelParameters = mapOf("action" to "create"),
    jsonBodyPayload = mapOf(
        "lanSdkClient" to component.lanSdkDataProvider().getLanSdkClientInJSONFormat(),
        "clientSecret" to secret,
    ),
)
