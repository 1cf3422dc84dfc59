/*
 * Attaches a bearer token to every outgoing request and reacts to 401 responses by discarding the
 * current token and requesting a new one. On the request path, the token is read from the
 * authentication service; if it is missing, a background fetch is launched and the request is
 * turned away with a message asking the caller to retry later. On the response path, a 401 revokes
 * the token and then launches the same background fetch. The service is reached through a Provider
 * on every call rather than being held directly.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptResult
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * This [HttpInterceptor] intercepts any [HttpRequest] to attach [AccessToken] & any [HttpResponse] to revoke [AccessToken], if required.
 */
internal class AuthHttpInterceptor(
    @ModuleType("CORE_MODULE")
    private val logger: Logger,
    private val authenticationService: Provider<AuthenticationService>,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
) : HttpInterceptor {

    override fun shouldIntercept(httpRequest: HttpRequest): Boolean {
        // Intercept all HttpRequest to add Authorization header
        return true
    }

    override fun intercept(httpRequest: HttpRequest): HttpInterceptResult {
        // The service may also fall back to its network cache here; null means neither memory nor
        // cache holds a token.
        val accessToken = authenticationService.get().accessToken
        // Only whether a token exists is logged, never its value.
        logger.debug("AuthHttpInterceptor", {"Intercepting network request: ${httpRequest.url} to add accessToken: ${if (accessToken != null) "<redacted>" else null}"})
        return if (accessToken != null) {
            // This mutates the request's own header map, so the header travels with the request
            // object.
            httpRequest.headers["Authorization"] = "Bearer ${accessToken.token}"
            logger.debug("AuthHttpInterceptor", {"httpRequest: ${httpRequest}"})
            HttpInterceptResult(true, null)
        } else {
            // Fetching access token. Hence, don't retry this request now & retry this request after some time.
            CoroutineScope(ioCoroutineContext).launch {
                // Fire-and-forget: the result is not awaited, so this request is never retried
                // from here.
                authenticationService.get().fetchAccessToken()
            }
            HttpInterceptResult(false, "Failed to fetch 'AccessToken' from cache. Triggered the request to fetch 'AccessToken' from server, so retry this network request again after some time.")
        }
    }

    override fun <T> intercept(httpResponse: HttpResponse<T>) {
        // Only status 401 is handled; every other response passes through untouched.
        if (httpResponse.statusCode == 401) {
            logger.debug("AuthHttpInterceptor", {"Intercepting network response: ${httpResponse} to revoke accessToken"})
            // Revoking first means later requests find no token and take the fetch-and-retry path
            // until the new token arrives.
            authenticationService.get().revokeAccessToken()

            // Fetching access token. Hence, don't retry this request now & retry this request after some time.
            CoroutineScope(ioCoroutineContext).launch {
                authenticationService.get().fetchAccessToken()
            }
        }
    }
}
