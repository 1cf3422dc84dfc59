/*
 * Dagger component that builds the SDK's core services and hands them out to other modules.
 * Factory.create supplies the caller's inputs as bound instances: the context, client version and
 * key, network service, three coroutine contexts, logging level, crash flag, Gson and prefix tag.
 * MainModule maps the service interfaces to their implementations and builds the rest: the logger,
 * key-value store, HTTP interceptor, WorkManager, system services and sync primitives. The core
 * logger is built first in practice, because the key-value store, the interceptor and the
 * WorkManager provider all take it as a dependency.
 */
package com.linkedin.audiencenetwork.core.internal.bindings

import android.content.Context
import android.net.ConnectivityManager
import android.os.PowerManager
import android.util.Log

import androidx.work.Configuration
import androidx.work.WorkManager

import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CapabilitiesHelper
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.SemaphorePermits
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.internal.BuildConfig
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.CapabilitiesHelperImpl
import com.linkedin.audiencenetwork.core.internal.ClockImpl
import com.linkedin.audiencenetwork.core.internal.CoreServiceImpl
import com.linkedin.audiencenetwork.core.internal.auth.AuthHttpInterceptor
import com.linkedin.audiencenetwork.core.internal.auth.AuthenticationServiceImpl
import com.linkedin.audiencenetwork.core.internal.auth.LanSdkDataProviderImpl
import com.linkedin.audiencenetwork.core.internal.exceptionhandler.LiUncaughtExceptionHandlerImpl
import com.linkedin.audiencenetwork.core.internal.logging.LogcatLogger
import com.linkedin.audiencenetwork.core.internal.persistence.KeyValueStoreImpl
import com.linkedin.audiencenetwork.core.internal.telemetry.TelemetryServiceImpl
import com.linkedin.audiencenetwork.core.internal.tracking.TrackingServiceImpl
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpInterceptorType
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import com.linkedin.audiencenetwork.core.tracking.TrackingService

import dagger.Binds
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import dagger.Provides

import java.util.Calendar
import java.util.concurrent.locks.ReentrantLock

import javax.inject.Provider
import javax.inject.Singleton

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

/**
 * Singleton bindings are created once per component instance; a second component built through
 * Factory.create gets its own separate copies.
 */
@Singleton
@Component(
    modules = [
        CoreComponent.MainModule::class
    ]
)
internal interface CoreComponent {

    companion object {
        /**
         * The same constant serves as the ModuleType qualifier value and as the module name passed
         * to LogcatLogger and KeyValueStoreImpl, so the logger and store are both labelled for
         * this module.
         */
        const val MODULE_NAME = "CORE_MODULE"
    }

    fun coreService(): CoreService

    fun appContext(): Context

    /**
     * The factory does not take this value; provideClientApplicationId derives it from the
     * context's package name.
     */
    @SdkProperty("CLIENT_APPLICATION_ID")
    fun clientApplicationId(): String

    @SdkProperty("CLIENT_VERSION")
    fun clientVersion(): String

    @SdkProperty("CLIENT_API_KEY")
    fun clientApiKey(): String

    @SdkProperty("LAN_SDK_VERSION")
    fun lanSdkVersion(): String

    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT")
    fun defaultCoroutineContext(): CoroutineContext

    @CoroutineContextType("MAIN_COROUTINE_CONTEXT")
    fun mainCoroutineContext(): CoroutineContext

    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    fun ioCoroutineContext(): CoroutineContext

    fun logcatLoggingLevel(): LogcatLoggingLevel

    @SdkProperty("HANDLE_SDK_CRASHES_GRACEFULLY")
    fun handleSdkCrashesGracefully(): Boolean

    fun gson(): Gson

    fun authenticationService(): AuthenticationService

    fun telemetryService(): TelemetryService

    fun trackingService(): TrackingService

    @ModuleType(MODULE_NAME)
    fun keyValueStore(): KeyValueStore

    fun networkService(): NetworkService

    fun liUncaughtExceptionHandler(): LiUncaughtExceptionHandler

    @ModuleType(MODULE_NAME)
    fun logcatLogger(): Logger

    /**
     * The mutex, lock and semaphore providers are unscoped, so each call returns a new object;
     * code that needs to share one must keep the reference it got.
     */
    fun mutex(): Mutex

    fun reentrantLock(): ReentrantLock

    @SemaphorePermits(1)
    fun semaphore(): Semaphore

    /**
     * Returns null when both the existing instance and the SDK's own initialization attempt fail
     * in provideWorkManager, so every caller must handle null.
     */
    fun workManager(): WorkManager?

    fun calendar(): Calendar

    fun capabilitiesHelper(): CapabilitiesHelper

    /**
     * The qualifier is required because the provider below is registered under it; an unqualified
     * HttpInterceptor request would not match this binding.
     */
    @HttpInterceptorType("AUTHENTICATED")
    fun authHttpInterceptor(): HttpInterceptor

    @SdkProperty("LAN_SDK_PREFIX_TAG")
    fun prefixTag(): String

    fun lanSdkDataProvider(): LanSdkDataProvider

    fun clock(): Clock

    fun connectivityManager(): ConnectivityManager

    fun powerManager(): PowerManager

    @Component.Factory
    interface Factory {

        /**
         * Several arguments are plain Strings or CoroutineContexts that differ only by their
         * qualifier, so passing them in the wrong order compiles but silently swaps values such as
         * the client version and API key.
         */
        fun create(
            @BindsInstance appContext: Context,
            @BindsInstance @SdkProperty("CLIENT_VERSION") clientVersion: String,
            @BindsInstance @SdkProperty("CLIENT_API_KEY") clientApiKey: String,
            @BindsInstance networkServiceImpl: NetworkService,
            @BindsInstance @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT") defaultCoroutineContext: CoroutineContext,
            @BindsInstance @CoroutineContextType("MAIN_COROUTINE_CONTEXT") mainCoroutineContext: CoroutineContext,
            @BindsInstance @CoroutineContextType("IO_COROUTINE_CONTEXT") ioCoroutineContext: CoroutineContext,
            @BindsInstance logcatLoggingLevel: LogcatLoggingLevel,
            @BindsInstance @SdkProperty("HANDLE_SDK_CRASHES_GRACEFULLY") handleSdkCrashesGracefully: Boolean,
            @BindsInstance gson: Gson,
            @BindsInstance @SdkProperty("LAN_SDK_PREFIX_TAG") prefixTag: String): CoreComponent
    }

    @Module
    interface MainModule {
        /**
         * Binds with Singleton, so every request for CoreService shares one CoreServiceImpl for
         * the life of the component.
         */
        @Binds
        @Singleton
        fun bindCoreService(coreServiceImpl: CoreServiceImpl): CoreService

        /**
         * Unscoped Binds add no scope of their own; whether an instance is shared is decided by
         * the implementation class.
         */
        @Binds
        fun bindLiUncaughtExceptionHandler(liUncaughtExceptionHandlerImpl: LiUncaughtExceptionHandlerImpl): LiUncaughtExceptionHandler

        @Binds
        fun bindAuthenticationService(authenticationServiceImpl: AuthenticationServiceImpl): AuthenticationService

        @Binds
        fun bindLanSdkDataProvider(lanSdkDataProviderImpl: LanSdkDataProviderImpl): LanSdkDataProvider

        @Binds
        fun bindTelemetryService(telemetryServiceImpl: TelemetryServiceImpl): TelemetryService

        @Binds
        @Singleton
        fun bindCapabilitiesHelper(capabilitiesHelperImpl: CapabilitiesHelperImpl): CapabilitiesHelper

        @Binds
        @Singleton
        fun bindClock(clockImpl: ClockImpl): Clock

        @Binds
        fun bindTrackingService(trackingServiceImpl: TrackingServiceImpl): TrackingService

        companion object {

            @Provides
            @Singleton
            @ModuleType(MODULE_NAME)
            fun provideCoreLogcatLogger(
                appContext: Context,
                logcatLoggingLevel: LogcatLoggingLevel,
                @SdkProperty("LAN_SDK_PREFIX_TAG") prefixTag: String,
                @CoroutineContextType("IO_COROUTINE_CONTEXT") ioCoroutineContext: CoroutineContext
            ): Logger {
                // Singleton, so every consumer asking for the core-qualified Logger shares this
                // one instance with the given prefix tag and level.
                return LogcatLogger(appContext, ioCoroutineContext, prefixTag, MODULE_NAME, logcatLoggingLevel)
            }

            @Provides
            @Singleton
            @ModuleType(MODULE_NAME)
            fun provideCoreKeyValueStoreImpl(
                appContext: Context,
                @ModuleType(MODULE_NAME) logger: Logger,
                @CoroutineContextType("IO_COROUTINE_CONTEXT") ioCoroutineContext: CoroutineContext,
                liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
                mutex: Mutex,
                gson: Gson,
            ): KeyValueStore {
                // The mutex comes from the unscoped provideMutex, so this store gets its own
                // Mutex; because the store is a singleton, that mutex stays fixed for the
                // component's life.
                return KeyValueStoreImpl(appContext, MODULE_NAME, logger, ioCoroutineContext, liUncaughtExceptionHandler, mutex, gson)
            }

            /**
             * Taking a Provider means the authentication service is not built when the interceptor
             * is created; it is resolved on each get() call, following that binding's own scoping.
             */
            @Provides
            @Singleton
            @HttpInterceptorType("AUTHENTICATED")
            fun provideAuthHttpInterceptor(
                @ModuleType(MODULE_NAME) logger: Logger,
                authenticationService: Provider<AuthenticationService>,
                @CoroutineContextType("IO_COROUTINE_CONTEXT") ioCoroutineContext: CoroutineContext,
            ): HttpInterceptor {
                return AuthHttpInterceptor(logger, authenticationService, ioCoroutineContext)
            }

            @Provides
            @SdkProperty("CLIENT_APPLICATION_ID")
            fun provideClientApplicationId(appContext: Context): String {
                // For a host app whose package is com.example.app, the client application id is
                // "com.example.app".
                return appContext.packageName
            }

            @Provides
            fun provideMutex(): Mutex {
                return Mutex()
            }

            @Provides
            fun provideReentrantLock(): ReentrantLock {
                return ReentrantLock()
            }

            @Provides
            @SemaphorePermits(1)
            fun provideSemaphore(): Semaphore {
                // One permit makes the semaphore admit a single holder at a time; a new semaphore
                // is created per request.
                return Semaphore(1)
            }

            @Provides
            @Singleton
            fun provideWorkManager(
                appContext: Context,
                @ModuleType(MODULE_NAME) logger: Logger,
                logcatLoggingLevel: LogcatLoggingLevel
            ): WorkManager? {
                // WorkManager.getInstance throws IllegalStateException when WorkManager has not
                // been initialized, which leads to the manual setup below.
                try {
                    val workManager = WorkManager.getInstance(appContext)
                    logger.debug(MODULE_NAME, { "WorkManager instance is auto initialized" })
                    return workManager
                } catch (ex: IllegalStateException) {
                    try {
                        val configurationBuilder = Configuration.Builder()
                        when (logcatLoggingLevel) {
                            // DEBUG maps to Log.VERBOSE, so WorkManager logs everything; every
                            // other level maps to Log.INFO.
                            LogcatLoggingLevel.DEBUG -> configurationBuilder.setMinimumLoggingLevel(Log.VERBOSE)
                            else -> configurationBuilder.setMinimumLoggingLevel(Log.INFO)
                        }
                        // initialize throws if WorkManager was already initialized, for example by
                        // another caller between the two attempts; the catch below then turns that
                        // into a null result.
                        WorkManager.initialize(appContext, configurationBuilder.build())
                        val workManager = WorkManager.getInstance(appContext)
                        logger.debug(MODULE_NAME, { "WorkManager instance is manually initialized by the SDK" })
                        return workManager
                    } catch (ex: Exception) {
                        // Any failure in the manual path is logged with its exception instead of
                        // being thrown.
                        logger.error(MODULE_NAME, { "Failed to initialize WorkManager" }, ex)

                        // Initialization failed; no WorkManager is provided.
                        return null
                    }
                }
            }

            /**
             * Unscoped, so each injection gets a fresh Calendar set to the current time rather
             * than a stale shared one.
             */
            @Provides
            fun provideCalendar(): Calendar = Calendar.getInstance()

            @Provides
            fun provideConnectivityManager(appContext: Context): ConnectivityManager {
                // Resolved from the injected context on each request; the `as` cast throws at
                // injection time if the service is not returned.
                return appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            }

            @Provides
            fun providePowerManager(appContext: Context): PowerManager {
                // Like the connectivity manager, this is unscoped and looked up from the context
                // each time it is injected.
                return appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            }

            @Provides
            @SdkProperty("LAN_SDK_VERSION")
            fun provideLanSdkVersion(): String {
                // The SDK version is read from the compiled BuildConfig constant rather than
                // passed in through the factory, so it always reflects the library build.
                return BuildConfig.LAN_SDK_VERSION_NAME
            }
        }
    }
}
