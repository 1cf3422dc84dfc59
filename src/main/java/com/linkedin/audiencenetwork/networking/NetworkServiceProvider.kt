/*
 * Builds the app's NetworkService and then hands it its shared dependencies. createNetworkService
 * picks an HttpURLConnection-based or a Volley-based implementation from a global config flag.
 * inject then sets the logger, exception handler, mutex and, for Volley, telemetry and clock on
 * the built object. inject decides what to pass by the object's concrete type, so it should
 * receive the instance createNetworkService returned.
 */
package com.linkedin.audiencenetwork.networking

import android.content.Context
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.LinkedInAudienceNetworkConfig
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import com.linkedin.audiencenetwork.networking.internal.HttpURLConnectionServiceImpl
import com.linkedin.audiencenetwork.networking.internal.VolleyNetworkServiceImpl
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.CoroutineContext

/**
 * Object for providing network service instance by selecting between volley or HttpUrlConnection.
 */
internal object NetworkServiceProvider {

    fun createNetworkService(
        appContext: Context,
        gson: Gson,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
    ): NetworkService {
        // The flag is read on every call, so its value at creation time fixes the implementation
        // for that instance. appContext and defaultCoroutineContext are used only on the Volley
        // path.
        return if (LinkedInAudienceNetworkConfig.httpURLConnectionEnabled) {
            HttpURLConnectionServiceImpl(
                gson = gson,
                mainCoroutineContext = mainCoroutineContext,
                ioCoroutineContext = ioCoroutineContext,
            )
        } else {
            VolleyNetworkServiceImpl(
                appContext = appContext,
                gson = gson,
                defaultCoroutineContext = defaultCoroutineContext,
                ioCoroutineContext = ioCoroutineContext,
                mainCoroutineContext = mainCoroutineContext,
            )
        }
    }

    fun inject(
        networkService: NetworkService,
        exceptionHandler: LiUncaughtExceptionHandler,
        logger: Logger,
        telemetryService: TelemetryService,
        mutex: Mutex,
        clock: Clock,
    ) {
        // The HttpURLConnection implementation gets no telemetryService or clock. A NetworkService
        // of any other type falls through both checks and receives nothing, with no error raised.
        if (networkService is HttpURLConnectionServiceImpl) {
            networkService.inject(
                liUncaughtExceptionHandler = exceptionHandler,
                logger = logger,
                mutex = mutex,
            )
        } else if (networkService is VolleyNetworkServiceImpl) {
            networkService.inject(
                liUncaughtExceptionHandler = exceptionHandler,
                logger = logger,
                telemetryService = telemetryService,
                mutex = mutex,
                clock = clock,
            )
        }
    }
}
