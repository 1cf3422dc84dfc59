package com.linkedin.audiencenetwork.core.auth

import com.linkedin.audiencenetwork.core.Service

/**
 * fetchAccessToken suspends, so it must be called from a coroutine; it and accessToken can both
 * give null, which callers must handle.
 */
internal interface AuthenticationService : Service {

    // Combination of session data parameters to uniquely authenticate each publisher
    val clientSessionUUID : String

    // Token client will use to auth with LAN backend and suppliers
    val accessToken : AccessToken?

    /**
     * This clears the stored access token, preventing further api calls.
     *
     * @return true if access token storage deletion is successfully completed.
     */
    fun revokeAccessToken(): Boolean

    /**
     * Fetches an AccessToken instance to authenticate calls to LAN and Supplier servers.
     *
     * @return [AccessToken] instance to facilitate securing api calls
     */
    suspend fun fetchAccessToken(): AccessToken?
}
