/*
 * Provides the network service on top of HttpURLConnection, running initialize, each request and
 * shutdown in a new coroutine on the IO context, so every call returns before its work is done.
 * inject must run first, because logger and mutex are lateinit and every other public method
 * except isInitialized reads the logger. execute first passes the request through the
 * interceptors, any of which can stop it. It then opens a connection and lets
 * HttpURLConnectionHelper send the request and deliver the response to a wrapping listener. That
 * listener runs the interceptors on the response before calling the caller's listener. The cache
 * methods keep nothing.
 */
package com.linkedin.audiencenetwork.networking.internal

import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

class HttpURLConnectionServiceImpl(
    private val gson: Gson,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT")
    private val mainCoroutineContext: CoroutineContext,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext
) : NetworkService {
    private var liUncaughtExceptionHandler: LiUncaughtExceptionHandler? = null
    internal lateinit var logger: Logger
    /**
     * Serializes initialize calls so that each check and set of the flag, and its completion
     * callback, happen one call at a time.
     */
    private lateinit var mutex: Mutex

    /**
     * Volatile because isInitialized and shutdown read and write the flag without holding the
     * mutex, possibly from other threads.
     */
    @Volatile
    internal var isHttpURLConnectionServiceInitialized = false

    companion object {
        private const val LOG_TAG = "HttpURLConnectionServiceImpl"
    }

    /**
     * Must be called before any method that logs or locks; reading logger or mutex earlier throws
     * UninitializedPropertyAccessException.
     */
    fun inject(
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        logger: Logger,
        mutex: Mutex
    ) {
        this.liUncaughtExceptionHandler = liUncaughtExceptionHandler
        this.logger = logger
        this.mutex = mutex
    }

    /**
     * complete runs later on the main context with the flag as read under the lock, which is true
     * unless shutdown cleared it in between.
     */
    override fun initialize(complete: (Boolean) -> Unit) {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(LOG_TAG) { "initialize() called" }

            // The lock is still held while complete runs on the main context, so a second
            // initialize waits until the first callback has returned.
            mutex.withLock {
                if (isHttpURLConnectionServiceInitialized) {
                    // already initialized
                    logger.debug(LOG_TAG) { "Already initialized!" }
                } else {
                    isHttpURLConnectionServiceInitialized = true
                }

                // report success if user called initialize and we have already initialized
                // report success of our initialize method
                withContext(mainCoroutineContext) {
                    complete(isHttpURLConnectionServiceInitialized)
                }
            }
        }
    }

    override fun isInitialized(): Boolean {
        return isHttpURLConnectionServiceInitialized
    }

    /**
     * getCachedDataModel yields null and removeDataFromCache reports true for any key, whatever
     * was put before.
     */
    override fun <T> putDataModelInCache(
        key: String,
        serializer: SerializationStrategy<T>,
        value: T,
        ttl: Long?
    ) = Unit // not implemented

    override fun <T> getCachedDataModel(
        key: String,
        deserializer: DeserializationStrategy<T>
    ): T? = null // not implemented

    override fun removeDataFromCache(key: String) = true // not implemented

    /**
     * A null interceptor becomes an empty list, so the request runs with no interception at all.
     */
    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptor: HttpInterceptor?
    ) = execute(request, listener, responseClass, listOfNotNull(httpInterceptor))

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptors: List<HttpInterceptor>
    ) {
        // Only this log line runs on the caller's thread; the listener is called later from the IO
        // coroutine.
        logger.debug(LOG_TAG) {
            "execute(${request.url}) called"
        }

        CoroutineScope(ioCoroutineContext).launch {
            // Interceptors run in list order and the first one that sets proceed to false ends the
            // request. With [A, B], if A stops it, B is never asked and no connection is opened.
            for (httpInterceptor in httpInterceptors) {
                if (httpInterceptor.shouldIntercept(request)) {
                    val interceptResult = httpInterceptor.intercept(request)
                    if (!interceptResult.proceed) {
                        val errorMessage = "One of the HttpInterceptors doesn't want to proceed, returning the request"
                        logger.warn(LOG_TAG) { errorMessage }
                        listener.onFailure(errorMessage)
                        return@launch
                    }
                }
            }

            // Response interceptors run on success and on error responses, in the same order.
            // shouldIntercept is asked again for each one.
            val httpInterceptorHttpResponseListener = object : HttpResponseListener<T> {
                override fun onSuccess(httpResponse: HttpResponse<T>) {
                    for (httpInterceptor in httpInterceptors) {
                        if (httpInterceptor.shouldIntercept(request)) {
                            httpInterceptor.intercept(httpResponse)
                        }
                    }

                    listener.onSuccess(httpResponse)
                }

                override fun onFailure(reason: String, statusCode: Int) {
                    // Error responses reach the interceptors as well, so that one can act on a 401.
                    for (httpInterceptor in httpInterceptors) {
                        if (httpInterceptor.shouldIntercept(request)) {
                            // On an error response, interceptors get a response that carries only
                            // the status code, with the other two fields null.
                            httpInterceptor.intercept(HttpResponse<T>(statusCode, null, null))
                        }
                    }
                    listener.onFailure(reason, statusCode)
                }
            }

            val connection = URL(request.url).openConnection() as HttpURLConnection

            with(HttpURLConnectionExtensions) {
                try {
                    // Writing a body connects, so a refused connection can fail here as well.
                    HttpURLConnectionHelper.addFieldsInRequest(connection, request)
                    // If writing the body has already connected, this call is ignored, as
                    // HttpURLConnection does for a repeated connect.
                    connection.connect()
                    // The wrapping listener is passed here, so response interceptors run before
                    // the caller's listener on both success and error responses.
                    HttpURLConnectionHelper.handleNetworkResponse<T>(
                        connection,
                        responseClass,
                        httpInterceptorHttpResponseListener,
                        gson,
                        logger
                    )
                } catch (exception: Exception) {
                    // Exceptions here are logged and reach the listener as a failure without a
                    // status code.
                    logger.error(LOG_TAG) { "Something went wrong. Reason: ${exception.message}" }
                    // This calls the caller's listener directly, so response interceptors never
                    // see thrown exceptions; toString is used when the exception has no message.
                    listener.onFailure(exception.message ?: exception.toString())
                } finally {
                    // Runs after success and after failure alike, so the connection is released on
                    // every path through the try.
                    connection.disconnect()
                }
            }
        }
    }

    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(LOG_TAG) { "shutdown() called" }

            // The flag is cleared outside the mutex and only once the coroutine runs, so
            // isInitialized can still report true just after shutdown returns.
            isHttpURLConnectionServiceInitialized = false
        }
    }
}
