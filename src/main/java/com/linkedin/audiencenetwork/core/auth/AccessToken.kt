package com.linkedin.audiencenetwork.core.auth

import com.linkedin.audiencenetwork.core.data.DataModel
import kotlinx.serialization.Serializable

/**
 * This class holds the value and expiry state of the access token used by
 * the client to auth into the Audience Network Lan server.
 *
 * @param token The string which stores token value
 * @param expiresInSeconds The lifetime of this [AccessToken] in seconds
 * @param generatedTimeInMillis The current time value set at token's creation
 */
@Serializable
data class AccessToken (
    val token: String,
    private val expiresInSeconds: Long,
    private val generatedTimeInMillis: Long
) : DataModel {

    /**
     * A token is still valid at exactly its expiration millisecond and counts as expired only once
     * the current time passes it.
     */
    fun hasExpired(currentTimeInMillis: Long): Boolean {
        return expirationTimeInMillis() < currentTimeInMillis
    }

    /**
     * Seconds become millis to match generatedTimeInMillis, e.g. 1000 + 60 * 1000 = 61000.
     */
    fun expirationTimeInMillis() = generatedTimeInMillis + (expiresInSeconds * 1000L)

    companion object {
        const val ACCESS_TOKEN_KEY = "token"
        const val ACCESS_TOKEN_EXPIRES_IN_KEY = "expiresInSeconds"
        const val ACCESS_TOKEN_CACHE_KEY = "x-li-access-token"
    }
}
