/*
 * Provides a NetworkService backed by one Volley RequestQueue that sends HTTP requests and also
 * serves as a key-value cache for serialized data models. initialize marks the service ready once,
 * under the injected mutex, and starts the queue unless a shared-preference flag says this
 * start-up is only for shutdown; shutdown clears that state and stops the queue. execute wraps
 * each HttpRequest in a VolleyHttpRequest and lets the interceptors veto it before it is queued.
 * Both success and failure results then pass through the matching interceptors before they reach
 * the caller's listener. inject must run before initialize, execute, the cache reads and writes,
 * or shutdown, because those read the lateinit fields.
 */
package com.linkedin.audiencenetwork.networking.internal

import android.content.Context
import com.android.volley.Cache
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlin.coroutines.CoroutineContext

/**
 * [NetworkService] implementation using Volley library.
 */
class VolleyNetworkServiceImpl(
    private val appContext: Context,
    private val gson: Gson,
    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT")
    private val defaultCoroutineContext: CoroutineContext,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT")
    private val mainCoroutineContext: CoroutineContext
) : NetworkService {

    companion object {
        private const val TAG = "VolleyNetworkServiceImpl"
    }

    /**
     * Assigned only by inject; reading any of these before inject throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var liUncaughtExceptionHandler: LiUncaughtExceptionHandler
    private lateinit var logger: Logger
    private lateinit var telemetryService: TelemetryService
    private lateinit var mutex: Mutex
    private lateinit var clock: Clock

    /**
     * Volatile so that isInitialized, called from any thread, sees the value written inside the
     * coroutines of initialize and shutdown.
     */
    @Volatile
    private var isVolleyNetworkServiceInitialized = false
    /**
     * Built when the object is constructed, so appContext is used right away, before inject or
     * initialize.
     */
    private val queue: RequestQueue = Volley.newRequestQueue(appContext)

    /**
     * Inject dependencies.
     */
    fun inject(
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        logger: Logger,
        telemetryService: TelemetryService,
        mutex: Mutex,
        clock: Clock
    ) {
        this.liUncaughtExceptionHandler = liUncaughtExceptionHandler
        this.logger = logger
        this.telemetryService = telemetryService
        this.mutex = mutex
        this.clock = clock
    }

    override fun initialize(complete: (Boolean) -> Unit) {
        // Returns at once; the work runs on the IO context, and complete is called later on the
        // main context.
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG) { "initialize() called" }
            // The lock makes concurrent initialize calls run one after another, so only the first
            // one to get the lock finds the flag false and runs the set-up branch.
            mutex.withLock {
                if (isVolleyNetworkServiceInitialized) {
                    logger.debug(TAG) { "Already initialized!" }
                } else {
                    var initializeScenario = ""
                    val storageStateSharedPreferences =
                        appContext.getSharedPreferences(
                            "init_for_shutdown_shared_preferences",
                            Context.MODE_PRIVATE
                        )
                    // When the private preference flag is true, the service still counts as
                    // initialized, but queue.start is not called here.
                    if (storageStateSharedPreferences.getBoolean("initialization_for_shutdown", false)) {
                        initializeScenario = "for_shutdown"
                        // When initializing only for shutdown, the request queue is not started.
                    } else {
                        queue.start()
                    }
                    // Set on both branches, so complete receives true whether or not the queue was
                    // started.
                    isVolleyNetworkServiceInitialized = true
                    logger.debug(TAG) { "initialize($initializeScenario) success? $isVolleyNetworkServiceInitialized" }
                }
                // Called inside the lock on the already-initialized path too, so every caller gets
                // exactly one callback. The lock stays held until complete returns.
                withContext(mainCoroutineContext) {
                    complete(isVolleyNetworkServiceInitialized)
                }
            }
        }
    }

    override fun isInitialized(): Boolean {
        return isVolleyNetworkServiceInitialized
    }

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptor: HttpInterceptor?
    ) {
        // A null interceptor becomes an empty list, which sends the request straight to the queue.
        // A single interceptor becomes a one-element list.
        val httpInterceptors = httpInterceptor?.let { listOf(it) } ?: listOf()
        return execute(request, listener, responseClass, httpInterceptors)
    }

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptors: List<HttpInterceptor>
    ) {
        logger.debug(TAG) { "execute(${request.url}) called" }

        // Wraps the caller's listener so that each interceptor whose shouldIntercept matches sees
        // the result first, in list order.
        val responseListener: HttpResponseListener<T> = object : HttpResponseListener<T> {
            override fun onSuccess(response: HttpResponse<T>) {
                for (httpInterceptor in httpInterceptors) {
                    if (httpInterceptor.shouldIntercept(request)) {
                        httpInterceptor.intercept(response)
                    }
                }
                listener.onSuccess(response)
            }

            override fun onFailure(reason: String, httpStatusCode: Int) {
                // Error responses reach the interceptors as well, so that one can act on a 401.
                for (httpInterceptor in httpInterceptors) {
                    if (httpInterceptor.shouldIntercept(request)) {
                        // The failure is passed on as an HttpResponse that carries only the status
                        // code, with null in its other two fields.
                        httpInterceptor.intercept(HttpResponse<T>(httpStatusCode, null, null))
                    }
                }
                listener.onFailure(reason, httpStatusCode)
            }
        }
        val volleyRequest: VolleyHttpRequest<T> =
            VolleyHttpRequest(
                request,
                responseListener,
                responseClass,
                liUncaughtExceptionHandler,
                logger,
                gson,
                ioCoroutineContext,
                telemetryService
            )

        if (httpInterceptors.isEmpty()) {
            logger.debug(TAG) { "No HttpInterceptor for the request, adding it directly to RequestQueue" }
            logger.debug(TAG) { "Executing network request: $request" }
            queue.add(volleyRequest)
        } else {
            // shouldIntercept should always be called before calling intercept
            var shouldIntercept = false
            // The OR short-circuits: for answers false, true, false, the third interceptor's
            // shouldIntercept is never called and the result is true.
            for (httpInterceptor in httpInterceptors) {
                shouldIntercept = shouldIntercept || httpInterceptor.shouldIntercept(request)
            }
            if (!shouldIntercept) {
                logger.debug(TAG) { "HttpInterceptors doesn't require interception, adding the request to RequestQueue" }
                logger.debug(TAG) { "Executing network request: $request" }
                queue.add(volleyRequest)
            } else {
                // Interceptors that do not match leave proceedRequest unchanged. The first
                // matching one that returns proceed = false ends the loop, fails the caller's
                // listener directly, and keeps the request out of the queue.
                var proceedRequest = true
                for (httpInterceptor in httpInterceptors) {
                    if (httpInterceptor.shouldIntercept(request)) {
                        proceedRequest = httpInterceptor.intercept(request).proceed
                    }
                    if (!proceedRequest) {
                        logger.warn(TAG) { "One of the HttpInterceptors doesn't want to proceed, returning the request" }
                        listener.onFailure("One of the HttpInterceptors doesn't want to proceed, request is returned")
                        break
                    }
                }
                // Reached with true only if no matching interceptor refused. Headers are logged
                // here because the interceptors may have changed them.
                if (proceedRequest) {
                    logger.debug(TAG) { "All of the HttpInterceptors want to proceed, adding the request to RequestQueue with headers: ${request.headers}" }
                    logger.debug(TAG) { "Executing network request: $request" }
                    queue.add(volleyRequest)
                }
            }
        }
    }

    @Throws(SerializationException::class)
    override fun <T> putDataModelInCache(
        key: String,
        serializer: SerializationStrategy<T>,
        value: T,
        ttl: Long?
    ) {
        val entry = Cache.Entry()
        // Stores the kotlinx JSON text as UTF-8 bytes; Gson is not involved on this path.
        entry.data = Json.encodeToString(serializer, value).encodeToByteArray()
        entry.lastModified = clock.getCurrentTimestamp().timestampInMillis
        // without a ttl, the cache entry never expires
        entry.ttl = ttl ?: Long.MAX_VALUE
        // Putting the same key again replaces the earlier entry.
        queue.cache.put(key, entry)
    }

    override fun <T> getCachedDataModel(key: String, deserializer: DeserializationStrategy<T>): T? {
        return try {
            // Returns null when the key is missing or its ttl has passed. The bytes are decoded as
            // UTF-8, matching encodeToByteArray in putDataModelInCache.
            queue.cache.get(key)?.takeIf { it.ttl >= clock.getCurrentTimestamp().timestampInMillis }?.data?.decodeToString()?.let {
                Json.decodeFromString(deserializer, it)
            }
        } catch (ex: SerializationException) {
            // A decode failure goes to the handler. If the handler returns, the caller gets null,
            // as it would for a missing entry.
            liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                TAG,
                throwable = ex
            )
            return null
        }
    }

    override fun removeDataFromCache(key: String): Boolean {
        // Unlike getCachedDataModel, this does not check ttl, so an expired entry that is still
        // stored is removed and reported as true.
        return if (queue.cache.get(key) != null) {
            queue.cache.remove(key)
            true
        } else {
            false
        }
    }

    override fun shutdown() {
        // Runs asynchronously on the IO context. Clearing the flag means a later initialize takes
        // the set-up branch again and may restart the queue.
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG) { "shutdown() called" }
            isVolleyNetworkServiceInitialized = false
            queue.stop()
        }
    }
}
