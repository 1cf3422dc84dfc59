package com.linkedin.audiencenetwork.core.internal

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentCallbacks
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import com.linkedin.audiencenetwork.core.CapabilitiesHelper
import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.internal.data.BidderTokenProvider
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import java.util.Collections
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Implementation of the [CoreService] interface.
 *
 * @constructor Create an instance of the CoreService implementation.
 * @param appContext the Android application context of the app that is using the SDK.
 * @param logger the logger used for module-wide logging.
 * @param defaultCoroutineContext the default coroutine context.
 * @param ioCoroutineContext the coroutine context set for IO operations.
 * @param mainCoroutineContext the coroutine context set for the Android main thread.
 * @param mutex a mutex used to prevent concurrent updates to mutable values in the CoreService (such as isCoreServiceInitialized).
 * @param connectivityManager the Android ConnectivityManager.
 * @param capabilitiesHelper the helper to assist with finding info about device's capabilities (e.g. if the app has been granted a permission).
 */
class CoreServiceImpl @Inject constructor(
    private val appContext: Context,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT") private val defaultCoroutineContext: CoroutineContext,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT") private val mainCoroutineContext: CoroutineContext,
    private val mutex: Mutex,
    private val connectivityManager: ConnectivityManager,
    private val capabilitiesHelper: CapabilitiesHelper
) : CoreService {

    /**
     * @property networkCallbackUsers the set of components that want to hook into the NetworkCallback.
     */
    private val networkCallbackUsers = Collections.synchronizedSet(mutableSetOf<ConnectivityManager.NetworkCallback>())

    /**
     * @property networkCallback the callback that receives notifications of network changes.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * @property appComponentCallback the callback that receives notifications of app configuration changes.
     */
    private var appComponentCallback: AppComponentCallback? = null

    /**
     * @property isCoreServiceInitialized indicates if the core service has been initialized yet.
     */
    @Volatile
    private var isCoreServiceInitialized = false

    /**
     * Initialize the Core Service.
     *
     * @param complete callback to be called when the initialization completes, which includes whether or not the Core Service is initialized after this initialize() call.
     */
    @SuppressLint("MissingPermission")
    override fun initialize(complete: (isInitialized: Boolean) -> Unit) {
        logger.debug("CoreServiceImpl", { "initialize() called" })

        // initialize returns at once. The work runs under the mutex, so overlapping initialize and
        // shutdown calls take effect one at a time.
        CoroutineScope(defaultCoroutineContext).launch {
            logger.debug("CoreServiceImpl", { "initialize() called" })
            mutex.withLock {
                if (isCoreServiceInitialized) {
                    logger.debug("CoreServiceImpl", { "Already initialized!" })
                } else {
                    var initializeScenario = ""

                    // In the shutdown scenario no network callback is registered, yet the service
                    // is still marked initialized below.
                    if (ServiceUtils.isInitializedForShutdown(appContext)) {
                        initializeScenario = "for_shutdown"
                    } else {
                        // attempt to query device connectivity
                        registerNetworkCallback()
                    }

                    // This is set to true whether or not registration succeeded or the network
                    // permission was granted.
                    isCoreServiceInitialized = true
                    logger.debug("CoreServiceImpl", { "initialize($initializeScenario) success? $isCoreServiceInitialized" })
                }

                // The callback runs on the main context while the mutex is still held, so a
                // pending shutdown waits until complete returns. When already initialized,
                // complete still receives true.
                withContext(mainCoroutineContext) {
                    complete(isCoreServiceInitialized)
                }
            }
        }
    }

    /**
     * Returns whether the [initialize] method has been called or not.
     *
     * @return whether the SDK is initialized or not.
     */
    override fun isInitialized(): Boolean {
        // This reads the volatile flag without taking the mutex, so it reflects the latest
        // finished write. It may lag an initialize or shutdown that is still queued.
        return isCoreServiceInitialized
    }

    /**
     * Hooks to app-wide configuration changes.
     */
    override fun addAppComponentCallback(callback: () -> Unit) {
        // Only the latest callback is kept, and it is the one shutdown unregisters, so the one it
        // replaces is unregistered here.
        appComponentCallback?.let { appContext.applicationContext.unregisterComponentCallbacks(it) }
        appComponentCallback = AppComponentCallback(callback, logger, defaultCoroutineContext)
        appContext.applicationContext.registerComponentCallbacks(appComponentCallback as ComponentCallbacks)
    }

    /**
     * Adds support for developers to get notified of network changes.
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    override fun addNetworkCallback(callback: ConnectivityManager.NetworkCallback) {
        logger.debug("CoreServiceImpl", { "addNetworkCallback(callback: $callback) called" })

        // Adding and checking hold the set's lock, so of two users added at once only one sees
        // itself first.
        synchronized(networkCallbackUsers) {
            networkCallbackUsers.add(callback)

            // register the network callback if required and none is registered yet
            if (networkCallbackUsers.size == 1 && networkCallback == null) {
                registerNetworkCallback()
            }
        }
    }

    /**
     * Supports removing network callback users.
     */
    override fun removeNetworkCallback(callback: ConnectivityManager.NetworkCallback) {
        logger.debug("CoreServiceImpl", { "removeNetworkCallback(callback: $callback) called" })

        // under the set's lock, as in addNetworkCallback
        synchronized(networkCallbackUsers) {
            networkCallbackUsers.remove(callback)

            // unregister the network callback if possible
            if (networkCallbackUsers.isEmpty()) {
                unregisterNetworkCallback()
            }
        }
    }

    /*
       Exposes the ability for the ad network to request for a bidder token.
     */
    override suspend fun fetchBidderToken(): String {
        return withContext(ioCoroutineContext) {
            // A new provider is built on every call, so no token is cached between calls.
            val bidderTokenProvider = BidderTokenProvider(logger, appContext, ioCoroutineContext)
            val base64EncodedBidderToken: String =
                bidderTokenProvider.fetchBase64EncodedBidderToken()

            // Telemetry is skipped when the component or its service is null. The token is still
            // returned.
            CoreServiceProvider.component?.telemetryService()?.reportEvent(
                TelemetryEvent(
                    type = TelemetryEventType.BIDDER_TOKEN_GENERATION_COMPLETE,
                    severity = TelemetryEventSeverity.INFO,
                    timestampInMillis = System.currentTimeMillis(),
                    description = "Successfully generated Base64 encoded bidder token: $base64EncodedBidderToken"
                ),
                true
            )
            base64EncodedBidderToken
        }
    }

    /**
     * Registers a callback with the ConnectivityManager that forwards network changes to all network callback users.
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private fun registerNetworkCallback() {
        logger.debug("CoreServiceImpl", { "registerNetworkCallback() called" })

        // A null answer counts as not granted. Returning here leaves nothing registered, so users
        // added later receive no network events.
        if (capabilitiesHelper.isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE) != true) {
            logger.debug("CoreServiceImpl", { "Missing permission '${Manifest.permission.ACCESS_NETWORK_STATE}', returning..." })
            return
        }

        // setup the network callback
        networkCallback = object : ConnectivityManager.NetworkCallback() {

            override fun onAvailable(network: Network) {
                super.onAvailable(network)

                logger.debug("CoreServiceImpl", { "NetworkCallback#onAvailable(network: $network) called" })
                // Iterating a Collections.synchronizedSet must hold the set's own lock. The
                // wrapper locks each single call but not a forEach over its iterator, so an add or
                // remove from another thread could otherwise throw ConcurrentModificationException
                // mid-dispatch.
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { it.onAvailable(network) }
                }
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                super.onLosing(network, maxMsToLive)

                logger.debug("CoreServiceImpl", { "NetworkCallback#onLosing(network: $network, maxMsToLive: $maxMsToLive) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { it.onLosing(network, maxMsToLive) }
                }
            }

            override fun onLost(network: Network) {
                super.onLost(network)

                logger.debug("CoreServiceImpl", { "NetworkCallback#onLost(network: $network) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { it.onLost(network) }
                }
            }

            override fun onUnavailable() {
                super.onUnavailable()

                logger.debug("CoreServiceImpl", { "NetworkCallback#onUnavailable() called" })
                // NetworkCallback.onUnavailable exists only from API 26, so it is forwarded to
                // users only on Android O and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    synchronized(networkCallbackUsers) {
                        networkCallbackUsers.forEach { it.onUnavailable() }
                    }
                }
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities)

                logger.debug("CoreServiceImpl", { "NetworkCallback#onCapabilitiesChanged(network: $network, networkCapabilities: $networkCapabilities) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach {
                        it.onCapabilitiesChanged(network, networkCapabilities)
                    }
                }
            }

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties)

                logger.debug("CoreServiceImpl", { "NetworkCallback#onLinkPropertiesChanged(network: $network, linkProperties: $linkProperties) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach {
                        it.onLinkPropertiesChanged(network, linkProperties)
                    }
                }
            }

            override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
                super.onBlockedStatusChanged(network, blocked)

                logger.debug("CoreServiceImpl", { "NetworkCallback#onBlockedStatusChanged(network: $network, blocked: $blocked) called" })

                // NetworkCallback.onBlockedStatusChanged exists only from API 29, so it is
                // forwarded only on Android Q and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    synchronized(networkCallbackUsers) {
                        networkCallbackUsers.forEach {
                            it.onBlockedStatusChanged(network, blocked)
                        }
                    }
                }
            }
        }

        // fall back to a Wi-Fi request when the default network callback can't be registered
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !registerNetworkCallbackForApi24Plus()) {
            // This runs on API 21–23 and whenever the default-network registration returned false.
            // The request matches Wi-Fi transports only, so in this case users hear no cellular
            // network events.
            registerNetworkCallbackForApi21Plus()
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private fun registerNetworkCallbackForApi24Plus(): Boolean {
        return try {
            // A null callback yields false, which sends the caller to the fallback registration.
            networkCallback?.let {
                connectivityManager.registerDefaultNetworkCallback(it)
                true
            } ?: false
        } catch (ex: SecurityException) {
            // This is logged apart from other failures only for its message. Both paths return
            // false so the caller falls back to the Wi-Fi request.
            logger.warn("CoreServiceImpl", { "Android 11 Security exception bug when calling 'connectivityManager.registerDefaultNetworkCallback'" }, ex)
            false
        } catch (ex: Exception) {
            logger.warn("CoreServiceImpl", { "Exception when calling 'connectivityManager.registerDefaultNetworkCallback'" }, ex)
            false
        }
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private fun registerNetworkCallbackForApi21Plus() {
        try {
            networkCallback?.let {
                connectivityManager.registerNetworkCallback(
                    NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build(),
                    it
                )
            }
        } catch (ex: Exception) {
            logger.warn("CoreServiceImpl", { "Exception when calling 'connectivityManager.registerNetworkCallback'" }, ex)
        }
    }

    /**
     * Unregister a callback from ConnectivityManager.
     */
    private fun unregisterNetworkCallback() {
        networkCallback?.let {
            try {
                connectivityManager.unregisterNetworkCallback(it)
            } catch (ex: Exception) {
                logger.warn("CoreServiceImpl", { "Exception when calling 'connectivityManager.unregisterNetworkCallback()'" }, ex)
            }
            // This is cleared even when unregistering threw, so the same object is never retried
            // and the next registration builds a fresh callback.
            networkCallback = null
        }
    }

    /**
     * Shuts down the core service.
     */
    override fun shutdown() {
        // state is cleared asynchronously under the mutex, so this method returns without blocking
        CoroutineScope(defaultCoroutineContext).launch {
            logger.debug("CoreServiceImpl", { "shutdown() called" })
            mutex.withLock {
                // Because this runs under the mutex, a later initialize sees the cleared flag and
                // registers the network callback again.
                isCoreServiceInitialized = false
                // Users are dropped before the system callback is removed. Events arriving in
                // between therefore reach no one.
                networkCallbackUsers.clear()
                unregisterNetworkCallback()
                appComponentCallback?.let {
                    appContext.applicationContext.unregisterComponentCallbacks(it)
                }
            }
        }
    }
}
