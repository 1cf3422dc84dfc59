/*
 * Tests CoreService features other than initialization itself: forwarding of network callbacks,
 * the app-background callback, the uncaught-exception handler, permission checks and the provider
 * helpers. SdkRule starts without initializing, so each test sets permissions or the default
 * exception handler before calling initialize. sdkCallbacks reads, through Robolectric's
 * ConnectivityManager shadow, the callbacks the SDK has registered with the system. Recorder is
 * the app-side callback that receives what the SDK forwards.
 */
package com.linkedin.audiencenetwork.core

import android.Manifest
import android.content.ComponentCallbacks2
import android.net.ConnectivityManager
import android.net.Network
import com.linkedin.audiencenetwork.LinkedInAudienceNetwork
import com.linkedin.audiencenetwork.SECRET
import com.linkedin.audiencenetwork.SdkRule
import com.linkedin.audiencenetwork.awaitCallback
import com.linkedin.audiencenetwork.awaitSuspend
import com.linkedin.audiencenetwork.core.ServiceProviderUtils.initializeForShutdown
import com.linkedin.audiencenetwork.core.ServiceProviderUtils.initializeProvider
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.waitUntil
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class CoreServiceTest {
    @get:Rule
    val sdk = SdkRule(initialize = false)

    /**
     * Wrapping the call in check makes a failed initialize fail the test. Logging stays disabled
     * by default; only the crash test enables ERROR so it can read the log.
     */
    private fun initialize(logcatLoggingLevel: LogcatLoggingLevel = LogcatLoggingLevel.DISABLED) = check(
        awaitCallback {
            LinkedInAudienceNetwork.initialize(sdk.app, "1.0", SECRET, logcatLoggingLevel = logcatLoggingLevel, complete = it)
        }
    )

    private val service get() = CoreServiceProvider.getService()!!

    /**
     * These are the callbacks registered with the system ConnectivityManager, not the app-side
     * ones handed to the service.
     */
    private val sdkCallbacks get() =
        shadowOf(sdk.app.getSystemService(ConnectivityManager::class.java)).networkCallbacks

    private class Recorder : ConnectivityManager.NetworkCallback() {
        val available: MutableList<Network> = Collections.synchronizedList(mutableListOf())

        override fun onAvailable(network: Network) {
            available.add(network)
        }
    }

    @Test
    fun networkCallbacksForwardTheSystemsEventsWhileThePermissionIsGranted() {
        // The permission is granted before initialize.
        shadowOf(sdk.app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        initialize()
        val network = ShadowNetwork.newInstance(7)
        val recorder = Recorder()

        service.addNetworkCallback(recorder)
        // Adding one app callback leads to exactly one system registration. Calling onAvailable on
        // it reaches the recorder, and removing the only app callback leaves no registration.
        assertEquals(1, sdkCallbacks.size)
        sdkCallbacks.forEach { it.onAvailable(network) }
        assertEquals(listOf(network), recorder.available.toList())

        service.removeNetworkCallback(recorder)
        assertTrue(sdkCallbacks.isEmpty())
    }

    @Test
    fun withoutThePermissionNothingIsRegistered() {
        initialize()

        service.addNetworkCallback(Recorder())

        assertTrue(sdkCallbacks.isEmpty())
    }

    @Test
    fun theAppComponentCallbackRunsWhenTheAppGoesToTheBackground() {
        initialize()
        val calls = AtomicInteger()
        service.addAppComponentCallback { calls.incrementAndGet() }

        // The test expects RUNNING_LOW not to count and UI_HIDDEN to trigger the callback once.
        sdk.app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        sdk.app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)

        waitUntil { calls.get() == 1 }
        // The short sleep gives a late second call time to arrive before the count is asserted as
        // exactly 1.
        Thread.sleep(200)
        assertEquals(1, calls.get())
    }

    @Test
    fun sdkCrashesAreLoggedAndOthersReachThePreviousHandler() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val reachedApp = mutableListOf<Throwable>()
        // The recording handler is installed before initialize, so the SDK's handler is set on top
        // of it and can pass crashes down to it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> reachedApp.add(e) }
        try {
            initialize(LogcatLoggingLevel.ERROR)
            // The crash is marked as the SDK's only by its top stack frame's class. It is expected
            // to be logged as a non-fatal under the CORE_MODULE tag and not passed on, while the
            // app crash reaches the previous handler.
            val sdkCrash = IllegalStateException("sdk").apply {
                stackTrace = arrayOf(StackTraceElement("com.linkedin.audiencenetwork.core.internal.CoreServiceImpl", "run", null, 1))
            }
            val appCrash = IllegalStateException("app").apply {
                stackTrace = arrayOf(StackTraceElement("com.example.App", "run", null, 1))
            }

            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), sdkCrash)
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), appCrash)

            assertEquals(listOf(appCrash), reachedApp)
            waitUntil { ShadowLog.getLogsForTag("LanSdk-CORE_MODULE").any { it.msg.contains("Throwing non fatal exception") } }
        } finally {
            // The JVM-wide default handler is restored even on failure, so later tests are not
            // affected.
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }

    @Test
    fun permissionChecks() {
        initialize()
        val capabilities = sdk.component.capabilitiesHelper()
        // An unknown name and the empty string give false. Background location stays false
        // although fine location is granted. The NEARBY_DEVICES group turns true only once
        // BLUETOOTH_SCAN is granted.
        shadowOf(sdk.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)

        assertEquals(true, capabilities.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION))
        assertEquals(false, capabilities.isPermissionGranted(Manifest.permission.CAMERA))
        assertEquals(false, capabilities.isPermissionGranted("android.camera"))
        assertEquals(false, capabilities.isPermissionGranted(""))
        assertEquals(true, capabilities.isPermissionGranted(Manifest.permission.ACTIVITY_RECOGNITION))
        assertEquals(false, capabilities.isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
        assertEquals(false, capabilities.isPermissionGranted(Manifest.permission_group.NEARBY_DEVICES))
        shadowOf(sdk.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        assertEquals(true, capabilities.isPermissionGranted(Manifest.permission_group.NEARBY_DEVICES))
    }

    @Test
    fun providerHelpersInitializeTheProvider() {
        assertNull(CoreServiceProvider.getService())

        // Calls the provider helper directly with explicit dispatchers, on a background thread
        // because it suspends.
        val initialized = awaitSuspend {
            CoreServiceProvider.initializeProvider(
                sdk.app, "1.0", SECRET, null, Dispatchers.Default, Dispatchers.Main, Dispatchers.IO,
                LogcatLoggingLevel.DISABLED, true, "LanSdk",
            )
        }

        assertTrue(initialized)
        assertTrue(CoreServiceProvider.isInitialized())
        // initializeForShutdown is expected to report true and leave no shutdown-only state
        // afterwards.
        assertTrue(awaitSuspend { CoreServiceProvider.initializeForShutdown(sdk.app, Dispatchers.Default) })
        assertFalse(com.linkedin.audiencenetwork.core.internal.ServiceUtils.isInitializedForShutdown(sdk.app))
    }
}
