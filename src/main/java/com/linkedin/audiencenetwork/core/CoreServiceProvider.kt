package com.linkedin.audiencenetwork.core

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.linkedin.audiencenetwork.core.internal.BuildConfig
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.internal.bindings.CoreComponent
import com.linkedin.audiencenetwork.core.internal.bindings.DaggerCoreComponent
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.networking.NetworkServiceProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Singleton to dish out [CoreService] implementations.
 */
object CoreServiceProvider : ServiceProvider<Service> {
    private const val TAG = "CoreServiceProvider"

    private lateinit var mainCoroutineContext: CoroutineContext
    private lateinit var defaultCoroutineContext: CoroutineContext

    /**
     * Null before initialization and after shutdown. Non-null does not mean the core service is
     * ready.
     */
    internal val component: CoreComponent?
        get() = coreComponent

    /**
     * Static semantic version of the SDK.
     */
    val version: String
        get() = BuildConfig.LAN_SDK_VERSION_NAME

    private val mutex: Mutex = Mutex()

    /**
     * Volatile because it is read outside the mutex, from whatever thread calls isInitialized(),
     * service or getLogger().
     */
    @Volatile
    private var coreComponent: CoreComponent? = null

    /**
     * Overwritten on each initialize that does not return early, and kept after shutdown.
     */
    private var networkServiceImpl: NetworkService? = null

    /**
     * Initialize the SDK with the default dispatchers, logging disabled and graceful crash handling.
     */
    override fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (success: Boolean) -> Unit
    ) {
        // A null network service means NetworkServiceProvider creates the default one.
        initialize(
            appContext,
            clientVersion,
            clientApiKey,
            null,
            Dispatchers.Default,
            Dispatchers.Main,
            Dispatchers.IO,
            LogcatLoggingLevel.DISABLED,
            true,
            "LanSdk",
            complete
        )
    }

    /**
     * Initialize the SDK, including all its feature services and any dependencies.
     *
     * @param appContext The application context.
     * @param clientApiKey The client's API key.
     * @param customNetworkServiceImpl The [NetworkService] implementation to use.
     * @param mainCoroutineContext The `Main` [CoroutineDispatcher] to use.
     * @param defaultCoroutineContext The `Default` [CoroutineDispatcher] to use.
     * @param ioCoroutineContext The `IO` [CoroutineDispatcher] to use.
     * @param logcatLoggingLevel The `logcat` logging level for logs produced by this processId.
     * @param handleSdkCrashesGracefully Handle any uncaught exceptions gracefully.
     * @param prefixTag The prefix tag for log messages.
     * @param complete Method invoked after initialization completes/fails with a boolean denoting
     * success/failure.
     */
    override fun initialize(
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
        complete: (success: Boolean) -> Unit
    ) {
        // Stored before launching so that shutdown later uses the same contexts as this
        // initialize.
        this.mainCoroutineContext = mainCoroutineContext
        this.defaultCoroutineContext = defaultCoroutineContext
        CoroutineScope(defaultCoroutineContext).launch {
            if (isInitialized()) {
                // Service is already initialized, so we don't need to re-initialize it.
                getLogger()?.info(TAG, { "initialize(): Already initialized!" })
                withContext(mainCoroutineContext) {
                    complete(true)
                }
                return@launch
            }

            val gson = GsonBuilder().create()

            networkServiceImpl = customNetworkServiceImpl
                ?: NetworkServiceProvider.createNetworkService(
                    appContext = appContext,
                    gson = gson,
                    defaultCoroutineContext = defaultCoroutineContext,
                    mainCoroutineContext = mainCoroutineContext,
                    ioCoroutineContext = ioCoroutineContext
                )

            // A mutable property cannot be smart-cast, so the value is copied to a local before
            // the null check.
            val networkService = networkServiceImpl
            if (networkService != null) {
                initCoreAndMarkCompletion(
                    appContext,
                    clientVersion,
                    clientApiKey,
                    networkService,
                    defaultCoroutineContext,
                    mainCoroutineContext,
                    ioCoroutineContext,
                    logcatLoggingLevel,
                    handleSdkCrashesGracefully,
                    gson,
                    prefixTag,
                    complete
                )
            } else {
                getLogger()?.warn(TAG, {
                    "initialize(): Failed (reason: no implementation found for the 'NetworkService')"
                })
                withContext(mainCoroutineContext) {
                    complete(false)
                }
            }
        }
    }

    /**
     * This secondary level of indirection is needed because we must first provide a network
     * implementation to the dependency injection library used for initializing the SDK.
     */
    @Suppress("LongParameterList")
    private suspend fun initCoreAndMarkCompletion(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        networkServiceImpl: NetworkService,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        handleSdkCrashesGracefully: Boolean,
        gson: Gson,
        prefixTag: String,
        complete: (success: Boolean) -> Unit
    ) {
        withContext(defaultCoroutineContext) {
            // The isInitialized() check before this runs without the lock, so overlapping
            // initialize calls can both get here. The lock and null check keep a single component,
            // and later callers reuse the first one's arguments.
            mutex.withLock {
                if (coreComponent == null) {
                    coreComponent = DaggerCoreComponent.factory().create(
                        appContext,
                        clientVersion,
                        clientApiKey,
                        networkServiceImpl,
                        defaultCoroutineContext,
                        mainCoroutineContext,
                        ioCoroutineContext,
                        logcatLoggingLevel,
                        handleSdkCrashesGracefully,
                        gson,
                        prefixTag
                    )
                }
            }

            // Copied to a local so the volatile field is read once and the null check smart-casts.
            val coreComponent = this@CoreServiceProvider.coreComponent
            if (coreComponent != null) {
                NetworkServiceProvider.inject(
                    networkServiceImpl,
                    coreComponent.liUncaughtExceptionHandler(),
                    coreComponent.logcatLogger(),
                    coreComponent.telemetryService(),
                    coreComponent.mutex(),
                    coreComponent.clock()
                )

                // The network service's own result is ignored; only the core service's result
                // reaches `complete`.
                networkServiceImpl.initialize { }

                // The authentication service result is not part of the reported outcome.
                coreComponent.authenticationService().initialize { }

                // The `complete` callback reports the outcome of the core service initialization.
                coreComponent.coreService().initialize { success ->
                    CoroutineScope(defaultCoroutineContext).launch {
                        val logger = getLogger()
                        if (success) {
                            logger?.info(TAG, { "initialize(): Success!" })
                        } else {
                            logger?.warn(TAG, {
                                "initialize(): Failed (reason: 'CoreService` initialization failed)"
                            })
                        }
                        withContext(mainCoroutineContext) {
                            complete(success)
                        }
                    }
                }
            } else {
                getLogger()?.info(TAG, {
                    "initialize(): Failed (reason: 'CoreComponent' creation failed)"
                })
                withContext(mainCoroutineContext) {
                    complete(false)
                }
            }
        }
    }

    override fun isInitialized(): Boolean {
        // Having a component is not enough; this is true only once the core service reports itself
        // initialized. It is false when there is no component.
        return coreComponent?.coreService()?.isInitialized() ?: false
    }

    override fun getService(): CoreService? {
        // Returns null and logs an error instead of throwing when called before initialization
        // succeeds.
        return if (isInitialized()) {
            coreComponent?.coreService()
        } else {
            getLogger()?.error(TAG, {
                "'getService()' called before 'initialize()' success!"
            })
            null
        }
    }

    /**
     * Clear out all state for this service, including caches.
     */
    override fun shutdown(appContext: Context, complete: (success: Boolean) -> Unit) {
        // Shutdown may run before any initialize, and reading an unset lateinit throws. These fall
        // back to the same dispatchers the short initialize uses.
        if (!::defaultCoroutineContext.isInitialized) {
            defaultCoroutineContext = Dispatchers.Default
        }
        if (!::mainCoroutineContext.isInitialized) {
            mainCoroutineContext = Dispatchers.Main
        }
        CoroutineScope(defaultCoroutineContext).launch {
            getLogger()?.info(TAG, { "shutdown() called" })
            // If the SDK is not initialized, it is initialized here with placeholder credentials
            // so the component exists and its stored state can be cleared. The flag passed to
            // ServiceUtils is switched on only for that pass and switched off again before
            // resuming.
            val isInitializedForShutdown = suspendCancellableCoroutine { continuation ->
                if (!isInitialized()) {
                    // Temporarily initialize with placeholder credentials so that state can be cleared.
                    ServiceUtils.initializeForShutdown(appContext, shouldInitializeForShutdown = true)
                    initialize(
                        appContext,
                        clientVersion = "fakeClientVersion",
                        clientApiKey = "fakeClientApiKey",
                        complete = { success ->
                            CoroutineScope(defaultCoroutineContext).launch {
                                ServiceUtils.initializeForShutdown(appContext, shouldInitializeForShutdown = false)
                                // Resumes only while still active, so a cancelled shutdown is not
                                // resumed a second time. Resumes with the initialize result, so a
                                // failed placeholder initialize means nothing is shut down.
                                if (continuation.isActive) {
                                    continuation.resume(success, null)
                                }
                            }
                        }
                    )
                } else {
                    ServiceUtils.initializeForShutdown(appContext, shouldInitializeForShutdown = false)
                    if (!continuation.isActive) return@suspendCancellableCoroutine
                    continuation.resume(true, null)
                }
            }
            getLogger()?.info(TAG, { "shutdown() > isInitializedForShutdown? $isInitializedForShutdown" })
            // After the above, if the SDK is still not initialized, then we can't really try to
            // shutdown any services that weren't instantiated. We only try to shutdown if we're
            // already initialized.
            if (isInitializedForShutdown) {
                // Besides stopping each service, the key-value store is emptied, so stored values
                // do not carry over into the next initialize.
                coreComponent?.let {
                    it.coreService().shutdown()

                    it.authenticationService().shutdown()
                    it.networkService().shutdown()

                    val keyValueStore = it.keyValueStore()
                    keyValueStore.clear()

                    it.telemetryService().shutdown()
                }
            }
            // Clearing the component makes isInitialized() false, so the next initialize builds a
            // fresh component with its own client key and version. A component left by a failed
            // placeholder initialize is dropped as well.
            coreComponent = null
            withContext(mainCoroutineContext) {
                complete(isInitializedForShutdown)
            }
        }
    }

    /**
     * Null until the component exists, so log calls made before then are skipped.
     */
    private fun getLogger(): Logger? {
        return coreComponent?.logcatLogger()
    }
}
