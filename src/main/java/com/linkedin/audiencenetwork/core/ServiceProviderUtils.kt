package com.linkedin.audiencenetwork.core

import android.content.Context
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A class that contains utility functions for initializing [ServiceProvider] suspending.
 */
object ServiceProviderUtils {

    /**
     * Initializes the underlying service with [appContext], [clientVersion], [clientApiKey], a service impl,
     * the coroutine contexts, [logcatLoggingLevel], [handleSdkCrashesGracefully] and [prefixTag].
     * Suspends until the initialization callback reports its result, which is then resumed on a
     * coroutine launched in [defaultCoroutineContext].
     */
    suspend fun <T : Service> ServiceProvider<T>.initializeProvider(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        customNetworkServiceImpl: NetworkService?,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        handleSdkCrashesGracefully: Boolean,
        prefixTag: String,
    ): Boolean = suspendCancellableCoroutine<Boolean> { continuation ->
        initialize(
            appContext,
            clientVersion,
            clientApiKey,
            customNetworkServiceImpl,
            defaultCoroutineContext,
            mainCoroutineContext,
            ioCoroutineContext,
            logcatLoggingLevel,
            handleSdkCrashesGracefully,
            prefixTag,
        ) {
            // The callback's result is handed to a new coroutine in defaultCoroutineContext, so
            // the resume runs there rather than on the callback's thread. This scope is not tied
            // to the caller, so cancelling the caller does not cancel it.
            CoroutineScope(defaultCoroutineContext).launch {
                // Skips resuming once the caller has been cancelled, so a late callback result is
                // dropped.
                if (continuation.isActive) {
                    continuation.resume(it, null)
                }
            }
        }
    }

    /**
     * Initializes the service so that it will be ready to receive data during shutdown.
     *
     * If the service is already initialized, shutdown handling is set up without enabling it and
     * `true` is returned right away. Otherwise the service is initialized with placeholder client
     * values and the initialization result is returned from a coroutine launched in
     * [defaultCoroutineContext].
     */
    suspend fun <T: Service> ServiceProvider<T>.initializeForShutdown(
        appContext: Context,
        defaultCoroutineContext: CoroutineContext
    ): Boolean = suspendCancellableCoroutine<Boolean> { continuation ->
        if (isInitialized()) {
            // Already initialized, resume right away
            ServiceUtils.initializeForShutdown(appContext, false)
            // Resuming inside the suspendCancellableCoroutine block returns without suspending.
            if (continuation.isActive) {
                continuation.resume(true, null)
            }
        } else {
            // Shutdown handling is switched on only for the duration of this initialization.
            ServiceUtils.initializeForShutdown(appContext, true)
            // Placeholder client values are passed because no real ones are available on this
            // path.
            initialize(
                appContext,
                "fakeClientVersion",
                "fakeClientApiKey"
            ) {
                CoroutineScope(defaultCoroutineContext).launch {
                    // Shutdown handling is switched off again before the result is returned,
                    // whatever that result is.
                    ServiceUtils.initializeForShutdown(appContext, false)
                    if (continuation.isActive) {
                        continuation.resume(it, null)
                    }
                }
            }
        }
    }
}
