package com.linkedin.audiencenetwork.core

import android.content.Context
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * Provider responsible for initializing and shutting down a [Service].
 */
interface ServiceProvider<T : Service> {
    /**
     * Initialize the service.
     *
     * @param appContext Application context for the SDK.
     * @param clientVersion Client version.
     * @param clientApiKey Client API key.
     * @param complete Callback fired when the initialization process is complete.
     */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (Boolean) -> Unit,
    )

    /**
     * Initialize the service.
     *
     * @param appContext Application context for the SDK.
     * @param clientVersion Client version.
     * @param clientApiKey Client API key.
     * @param customNetworkServiceImpl Optional NetworkService implementation.
     * @param defaultCoroutineContext Custom default coroutine context for dependency injection.
     * @param mainCoroutineContext Custom main coroutine context for dependency injection.
     * @param ioCoroutineContext Custom IO coroutine context for dependency injection.
     * @param logcatLoggingLevel Logcat logging level of the current client. Default is no output.
     * @param handleSdkCrashesGracefully Whether SDK crashes are handled gracefully. Default is true.
     * @param prefixTag Prefix Tag used for SDK logs.
     * @param complete Callback fired when the initialization process is complete.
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
        prefixTag: String,
        complete: (Boolean) -> Unit,
    )

    /**
     * Indicates whether the service is initialized.
     *
     * @return Boolean indicating whether the service is initialized.
     */
    fun isInitialized(): Boolean

    /**
     * Get instance of the service provided. Returns null if it was not initialized.
     *
     * @return Nullable instance of the service.
     */
    fun getService(): T?

    /**
     * Shutdown and attempt to release resources.
     *
     * @param appContext Application context for the SDK.
     * @param complete Callback fired after shutdown is complete.
     */
    fun shutdown(
        appContext: Context,
        complete: (Boolean) -> Unit,
    )
}
