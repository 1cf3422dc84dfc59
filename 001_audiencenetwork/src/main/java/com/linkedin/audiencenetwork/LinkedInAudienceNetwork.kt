package com.linkedin.audiencenetwork

import android.content.Context
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object LinkedInAudienceNetwork {
    /**
     * Written from the initialization coroutine and read from caller threads, so writes must be
     * visible across threads.
     */
    @Volatile
    var bidderToken: String? = null
        private set

    private lateinit var defaultCoroutineContext: CoroutineContext

    private lateinit var ioCoroutineContext: CoroutineContext

    val version: String
        get() = CoreServiceProvider.version

    internal suspend fun fetchBidderToken(): String? {
        return withContext(defaultCoroutineContext) {
            val coreService = CoreServiceProvider.service
            if (coreService == null) {
                logcatLogger?.warn(TAG, { "getBidderToken(): CoreService is not available!" })
                return@withContext null
            }

            return@withContext coreService.fetchBidderToken()
        }
    }

    /**
     * This method initializes the Audience Network SDK.
     *
     * @param appContext The application context.
     * @param clientVersion The client version.
     * @param clientApiKey The private client apiKey.
     * @param complete A SAM compatible closure to call when the initialization is
     * completed. Check whether initialization has succeeded via <code>isInitialized</code> property.
     */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (isInitialized: Boolean) -> Unit,
    ) {
        // Delegates with fixed defaults: logcat logging disabled and SDK crashes handled
        // gracefully.
        LinkedInAudienceNetwork.initialize(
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
        prefixTag: String,
        complete: (isInitialized: Boolean) -> Unit,
    ) {
        // Stored before launching because fetchBidderToken switches to defaultCoroutineContext;
        // calling it before any initialize throws, as the property is lateinit. These are
        // overwritten even when already initialized.
        this.defaultCoroutineContext = defaultCoroutineContext
        this.ioCoroutineContext = ioCoroutineContext

        // Launch a coroutine on the default context to perform the initialization.
        CoroutineScope(defaultCoroutineContext).launch {
            // A repeat call skips CoreServiceProvider and reports true without refetching
            // bidderToken.
            if (isInitialized) {
                logcatLogger?.info(TAG, { "initialize(): Already initialized!" })
                withContext(mainCoroutineContext) { complete(true) }
                return@launch
            }

            // Bridges the callback-based CoreServiceProvider initialization into this coroutine;
            // the coroutine suspends until the callback reports success or failure.
            val isLANSDKInitialized = suspendCancellableCoroutine<Boolean> { continuation ->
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
                    prefixTag = prefixTag
                ) { isInitialized ->
                    CoroutineScope(defaultCoroutineContext).launch {
                        // Resumes only while the continuation is active, so a callback that
                        // arrives after cancellation, or a second callback, does nothing.
                        if (continuation.isActive) {
                            continuation.resume(isInitialized, null)
                        }
                    }
                }
            }

            if (!isLANSDKInitialized) {
                logcatLogger?.warn(TAG, { "initialize(): Failed (reason: 'isLANSDKInitialized' is false)" })
            } else { // LAN SDK is initialized at this point
                // Set only after a successful initialization; stays null on failure, and becomes
                // null if CoreService is unavailable.
                bidderToken = fetchBidderToken()
                logcatLogger?.info(TAG, { "initialize(): Success!" })
            }

            // complete runs once per call, always on mainCoroutineContext, whether initialization
            // succeeded or failed.
            withContext(mainCoroutineContext) { complete(isLANSDKInitialized) }
        }
    }

    val isInitialized: Boolean get() = CoreServiceProvider.isInitialized

    fun shutdown() = CoreServiceProvider.shutdown()

    /**
     * Null until CoreServiceProvider has a component, so log calls are skipped before then.
     */
    internal val logcatLogger: Logger? get() = CoreServiceProvider.component?.logcatLogger()

    private const val TAG = "LinkedInAudienceNetwork"
}
