package com.linkedin.audiencenetwork

import android.content.Context
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * File-private, so only code in this file can read this name.
 */
private val SDK_NAME = "LinkedInAudienceNetwork"

object LinkedInAudienceNetwork {

    /**
     * Written from a background coroutine and read from any thread. It stays null until an
     * initialize succeeds, and can still be null if the core service is unavailable.
     */
    @Volatile
    var bidderToken: String? = null
        private set

    /**
     * These contexts are set at the start of every initialize call. Shutdown assigns default
     * values if they were never set. Reading them before either call throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var defaultCoroutineContext: CoroutineContext
    private lateinit var ioCoroutineContext: CoroutineContext
    internal lateinit var mainCoroutineContext: CoroutineContext

    /**
     * Initializes the Audience Network SDK.
     *
     * @param appContext An initialized application context.
     * @param clientVersion The version of the client app outside of the SDK.
     * @param clientApiKey The API key for the SDK.
     * @param complete The completion callback to be invoked upon task completion.
     */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (Boolean) -> Unit
    ) {
        initialize(
            appContext = appContext,
            clientVersion = clientVersion,
            clientApiKey = clientApiKey,
            customNetworkServiceImpl = null,
            defaultCoroutineContext = Dispatchers.Default,
            mainCoroutineContext = Dispatchers.Main,
            ioCoroutineContext = Dispatchers.IO,
            logcatLoggingLevel = LogcatLoggingLevel.DISABLED,
            handleSdkCrashesGracefully = true,
            prefixTag = "LanSdk",
            complete = complete,
        )
    }

    /**
     * Initializes the Audience Network SDK.
     *
     * @param appContext                     An initialized application context.
     * @param clientVersion                  The version of the client app outside of the SDK.
     * @param clientApiKey                   The API key for the SDK.
     * @param customNetworkServiceImpl       A non-default implementation of [NetworkService].
     * @param defaultCoroutineContext        The [CoroutineContext] used as the default thread for SDK's operations.
     * @param mainCoroutineContext           The [CoroutineContext] for the main thread (used for completion callbacks).
     * @param ioCoroutineContext             The [CoroutineContext] that will be used to run I/O-intensive tasks.
     * @param logcatLoggingLevel             The logging level reported to local Logcat.
     * @param handleSdkCrashesGracefully     The boolean indicates whether the SDK should catch uncaught exceptions caused
     *                                       by the SDK.
     * @param prefixTag                      The prefix added to any SDK generated log messages.
     * @param complete                       The completion callback to be invoked upon task completion.
     */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        customNetworkServiceImpl: NetworkService? = null,
        defaultCoroutineContext: CoroutineContext = Dispatchers.Default,
        mainCoroutineContext: CoroutineContext = Dispatchers.Main,
        ioCoroutineContext: CoroutineContext = Dispatchers.IO,
        logcatLoggingLevel: LogcatLoggingLevel = LogcatLoggingLevel.DISABLED,
        handleSdkCrashesGracefully: Boolean = true,
        prefixTag: String = "LanSdk",
        complete: (Boolean) -> Unit,
    ) {
        // The contexts are stored before launching because fetchBidderToken and
        // initializeForShutdown read them. A repeat call overwrites them even when the SDK is
        // already initialized.
        this.defaultCoroutineContext = defaultCoroutineContext
        this.ioCoroutineContext = ioCoroutineContext
        this.mainCoroutineContext = mainCoroutineContext

        CoroutineScope(defaultCoroutineContext).launch {
            // When the SDK is already initialized, the callback gets true and the new arguments
            // are not passed to the core, apart from the contexts stored above.
            if (isInitialized()) {
                logger?.info(SDK_NAME, {
                    "initialize(): Already initialized!"
                })
                withContext(mainCoroutineContext) {
                    complete(true)
                }
                return@launch
            }

            // This suspends until the core initialization reports back, turning its callback into
            // a Boolean result.
            val isLANSDKInitialized =
                suspendCancellableCoroutine<Boolean> { continuation ->
                    CoreServiceProvider.initialize(
                        appContext = appContext,
                        clientVersion = clientVersion,
                        clientApiKey = clientApiKey,
                        customNetworkServiceImpl = customNetworkServiceImpl,
                        defaultCoroutineContext = defaultCoroutineContext,
                        mainCoroutineContext = mainCoroutineContext,
                        ioCoroutineContext = ioCoroutineContext,
                        logcatLoggingLevel = logcatLoggingLevel,
                        handleSdkCrashesGracefully = handleSdkCrashesGracefully,
                        prefixTag = prefixTag,
                    ) { isInitialized ->
                        CoroutineScope(defaultCoroutineContext).launch {
                            // The result is resumed only while the continuation is active, so a
                            // cancelled or already-resumed continuation is never resumed again.
                            if (continuation.isActive) {
                                continuation.resume(isInitialized, null)
                            }
                        }
                    }
                }

            if (!isLANSDKInitialized) {
                logger?.warn(SDK_NAME, {
                    "initialize(): Failed (reason: 'isLANSDKInitialized' is false)"
                })
            } else {
                // The bidder token is fetched only after a successful initialization, so a failed
                // attempt leaves the previous value unchanged.
                bidderToken = fetchBidderToken()
                logger?.info(SDK_NAME, {
                    "initialize(): Success!"
                })
            }

            // Every path that does not return early ends here, so complete runs exactly once on
            // the main context.
            withContext(mainCoroutineContext) {
                complete(isLANSDKInitialized)
            }
        }
    }

    /**
     * Checks if the SDK is initialized.
     *
     * @return True if the SDK is initialized, false otherwise.
     */
    fun isInitialized(): Boolean = CoreServiceProvider.isInitialized()

    /**
     * Shuts down the SDK.
     *
     * @param appContext An initialized application context.
     * @param complete The complete callback to be invoked upon task completion.
     */
    fun shutdown(
        appContext: Context,
        complete: (Boolean) -> Unit
    ) {
        // Shutdown may be called before any initialize. These defaults keep the lateinit reads
        // below from throwing.
        if (!::defaultCoroutineContext.isInitialized) {
            defaultCoroutineContext = Dispatchers.Default
        }
        if (!::mainCoroutineContext.isInitialized) {
            mainCoroutineContext = Dispatchers.Main
        }

        CoroutineScope(defaultCoroutineContext).launch {
            logger?.info(SDK_NAME, {
                "shutdown() called"
            })

            // This may fully initialize the SDK with placeholder client values so that the core
            // can then be shut down.
            val isInitializedForShutdown = initializeForShutdown(appContext)

            logger?.info(SDK_NAME, {
                "shutdown() > isInitializedForShutdown? $isInitializedForShutdown"
            })

            if (isInitializedForShutdown) {
                CoreServiceProvider.shutdown(appContext, complete)
            } else {
                withContext(mainCoroutineContext) {
                    complete(false)
                }
            }
        }
    }

    /**
     * Get SDK version.
     */
    fun getVersion() = CoreServiceProvider.version

    /**
     * Get SDK logger
     */
    internal val logger: Logger?
        get() = CoreServiceProvider.component?.logcatLogger()

    /**
     * Fetches bidderToken and returns it to the caller.
     *
     * @return The bidderToken string, or null if the core service is not available
     */
    internal suspend fun fetchBidderToken(): String? {
        return withContext(defaultCoroutineContext) {
            val coreService = CoreServiceProvider.getService()
            if (coreService == null) {
                logger?.warn(SDK_NAME, {
                    "getBidderToken(): CoreService is not available!"
                })
                return@withContext null
            }
            coreService.fetchBidderToken()
        }
    }

    /**
     * Makes sure the SDK is set up far enough to be shut down, initializing it with placeholder
     * client values if it is not initialized yet.
     */
    internal suspend fun initializeForShutdown(appContext: Context): Boolean {
        // The Boolean is true when the SDK was already initialized, otherwise it is the result of
        // the placeholder initialization.
        return suspendCancellableCoroutine { continuation ->
            if (isInitialized()) {
                // The flag is false on this path. It is true only while the placeholder
                // initialization below is running.
                ServiceUtils.initializeForShutdown(appContext, false)
                if (continuation.isActive) {
                    continuation.resume(true, null)
                }
            } else {
                ServiceUtils.initializeForShutdown(appContext, true)
                // This goes through the public initialize with default arguments, which resets
                // defaultCoroutineContext, mainCoroutineContext and ioCoroutineContext to the
                // standard Dispatchers.
                initialize(
                    appContext = appContext,
                    clientVersion = "fakeClientVersion",
                    clientApiKey = "fakeClientApiKey",
                ) { isInitialized ->
                    CoroutineScope(defaultCoroutineContext).launch {
                        // The flag is cleared before resuming, whether or not the placeholder
                        // initialization succeeded.
                        ServiceUtils.initializeForShutdown(appContext, false)
                        if (continuation.isActive) {
                            continuation.resume(isInitialized, null)
                        }
                    }
                }
            }
        }
    }
}
