/*
 * Manages the SDK's client session ID and access token. initialize runs on the IO context under a
 * mutex; unless the app was initialized for shutdown, it reuses or creates the session ID, then
 * suspends on fetchAccessToken, and it counts as initialized only if a token comes back. The
 * completion callback always runs on the main context. Tokens are read from memory first, then
 * from the network cache under "x-li-access-token". A fetch posts to the server and stores the
 * result in both places. revokeAccessToken clears both and rotates the session ID.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import android.content.Context

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService

import java.util.UUID

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

private const val TAG = "AuthenticationServiceImpl"

private const val CLIENT_SESSION_UUID_KEY = "CLIENT_SESSION_UUID"

@ExperimentalCoroutinesApi
@Singleton
internal class AuthenticationServiceImpl @Inject constructor(
    private val appContext: Context,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT") private val mainCoroutineContext: CoroutineContext,
    private val mutex: Mutex,
    @ModuleType("CORE_MODULE") private val keyValueStore: KeyValueStore,
    @SdkProperty("CLIENT_API_KEY") private val clientApiKey: String,
    private val networkService: NetworkService,
    private val accessTokenBuilder: AccessTokenBuilder,
    private val lanSdkDataProvider: Provider<LanSdkDataProvider>,
    private val telemetryService: TelemetryService,
    private val clock: Clock
) : AuthenticationService {
    /**
     * Written from coroutines launched by initialize and shutdown, which may run on different
     * threads of the IO context.
     */
    @Volatile
    private var isAuthenticationServiceInitialized = false

    /**
     * Holds no ID until initialize or revokeAccessToken assigns one; the client payload built for
     * the token request reads it.
     */
    override var clientSessionUUID = ""
        private set

    // This is stored in memory
    private var accessTokenInMemory: AccessToken? = null

    /**
     * The mutex serializes concurrent calls, so a second caller only sees the flag and gets it
     * reported through complete.
     */
    override fun initialize(complete: (Boolean) -> Unit) {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG, { "initialize() called" })
            mutex.withLock {
                if (isAuthenticationServiceInitialized) {
                    logger.debug(TAG, { "Already initialized!" })
                } else {
                    var initializeScenario = ""
                    // In the shutdown case the service is marked initialized without loading a
                    // session ID or fetching a token.
                    if (ServiceUtils.isInitializedForShutdown(appContext)) {
                        isAuthenticationServiceInitialized = true
                        initializeScenario = "for_shutdown"
                    } else {
                        val clientSessionUUIDFromStore = keyValueStore.getString(CLIENT_SESSION_UUID_KEY)
                        when {
                            // A null or empty stored ID gets a fresh one; any other value is
                            // reused, so the session ID survives restarts until revoked.
                            clientSessionUUIDFromStore.isNullOrEmpty() -> {
                                refreshClientSessionUUID()
                            }
                            else -> {
                                clientSessionUUID = clientSessionUUIDFromStore
                            }
                        }
                        // This suspends until the network callback resumes, so the mutex stays
                        // held for the whole request.
                        isAuthenticationServiceInitialized = fetchAccessToken() != null
                    }
                    logger.debug(TAG, { "initialize($initializeScenario) success? $isAuthenticationServiceInitialized" })
                }

                // complete runs on the main context while the mutex is still held, on both the
                // first and the repeated path.
                withContext(mainCoroutineContext) {
                    complete(isAuthenticationServiceInitialized)
                }
            }
        }
    }

    private fun refreshClientSessionUUID() {
        clientSessionUUID = UUID.randomUUID().toString()
        // The field changes at once, but the write to the store is asynchronous, so an immediate
        // read of the store may still return the old ID.
        CoroutineScope(ioCoroutineContext).launch {
            keyValueStore.put(CLIENT_SESSION_UUID_KEY, clientSessionUUID)
        }
    }

    override fun isInitialized(): Boolean {
        val accessToken = accessToken
        // A null token makes the comparison null == false, so the result is false; only a present,
        // unexpired token gives true.
        return accessToken?.hasExpired(clock.getCurrentTimestamp().timestampInMillis) == false
    }

    override val accessToken: AccessToken?
        get() {
            // A token found only in the cache is returned but not copied into accessTokenInMemory,
            // so later reads hit the cache again.
            val accessToken = accessTokenInMemory ?: networkService.getCachedDataModel("x-li-access-token", AccessToken.serializer())

            // This fires whenever both sources miss, including on each isInitialized check and
            // each intercepted request made without a token.
            if (accessToken == null) {
                telemetryService.reportEvent(
                    TelemetryEvent(
                        type = TelemetryEventType.ACCESS_TOKEN_READ_FROM_CACHE_FAILED,
                        severity = TelemetryEventSeverity.WARNING,
                        timestampInMillis = clock.getCurrentTimestamp().timestampInMillis,
                        description = "Couldn't read 'AccessToken' from network cache"
                    )
                )
            }

            return accessToken
        }

    override fun revokeAccessToken(): Boolean {
        // Revoking always rotates the session ID, so the next token request goes out under a new
        // session.
        refreshClientSessionUUID()
        accessTokenInMemory = null
        // Memory is cleared regardless; the return value reflects only the cache removal.
        return networkService.removeDataFromCache("x-li-access-token")
    }

    override suspend fun fetchAccessToken(): AccessToken? {
        return withContext(ioCoroutineContext) {
            // This is a POST with the query tunnel parameter action=create; the body carries the
            // client description as a JSON string plus the client API key.
            val fetchAccessTokenHttpRequest = HttpRequestGenerator.generate(
                method = HttpRequest.Method.POST,
                path = "/lanSdkAccessTokens",
                headers = mapOf("X-RestLi-Method" to "action"),
                acceptEncoding = "text/plain",
                contentType = "application/json",
                queryTunnelParameters = mapOf("action" to "create"),
                jsonBodyPayload = mapOf(
                    "lanSdkClient" to lanSdkDataProvider.get().getLanSdkClientInJSONFormat(),
                    "clientSecret" to clientApiKey
                ),
                liUncaughtExceptionHandler = liUncaughtExceptionHandler,
            )

            // Wrap callback-based API in suspendCancellableCoroutine
            return@withContext suspendCancellableCoroutine { continuation ->
                networkService.execute(
                    request = fetchAccessTokenHttpRequest,
                    listener = object : HttpResponseListener<JSONObject> {
                        override fun onSuccess(response: HttpResponse<JSONObject>) {
                            logger.debug(TAG, { "onSuccess()" })
                            if (response.body != null) {
                                // The token fields are read from the nested "value" object of the
                                // response body, not from the top level.
                                val jsonObject = response.body.getJSONObject("value")
                                val accessToken = accessTokenBuilder.build(jsonObject) as AccessToken
                                // Memory is set before the cache write, so reads on this instance
                                // see the new token first.
                                accessTokenInMemory = accessToken

                                // The cache entry's ttl is taken from the token's
                                // expirationTimeInMillis().
                                networkService.putDataModelInCache(
                                    key = "x-li-access-token",
                                    serializer = AccessToken.serializer(),
                                    value = accessToken,
                                    ttl = accessToken.expirationTimeInMillis()
                                )
                                // The isActive guard keeps a cancelled coroutine from being
                                // resumed; no onCancellation handler is passed.
                                if (continuation.isActive) continuation.resume(accessToken, null)
                            } else {
                                telemetryService.reportEvent(
                                    TelemetryEvent(
                                        type = TelemetryEventType.ACCESS_TOKEN_FETCH_FAILED,
                                        severity = TelemetryEventSeverity.CRITICAL,
                                        timestampInMillis = clock.getCurrentTimestamp().timestampInMillis,
                                        description = "Failed to fetch 'AccessToken' from server; reason: Response body is null"
                                    )
                                )

                                // A missing body resolves to null, which initialize treats as a
                                // failed initialization.
                                if (continuation.isActive) continuation.resume(null, null)
                            }
                        }

                        // Every transport or HTTP failure is reported with its reason and status
                        // code, then resolves to null.
                        override fun onFailure(reason: String, httpStatusCode: Int) {
                            telemetryService.reportEvent(
                                TelemetryEvent(
                                    type = TelemetryEventType.ACCESS_TOKEN_FETCH_FAILED,
                                    severity = TelemetryEventSeverity.CRITICAL,
                                    timestampInMillis = clock.getCurrentTimestamp().timestampInMillis,
                                    description = "Failed to fetch 'AccessToken' from server; reason: $reason, httpStatusCode: $httpStatusCode"
                                )
                            )

                            if (continuation.isActive) continuation.resume(null, null)
                        }
                    },
                    responseClass = JSONObject::class.java
                )
            }
        }
    }

    /**
     * Runs asynchronously and outside the mutex, so it may interleave with a pending initialize.
     */
    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.info(TAG, { "shutdown() called" })
            // Clearing the flag lets a later initialize run the full path again, including a new
            // token fetch.
            isAuthenticationServiceInitialized = false
            revokeAccessToken()
        }
    }
}
