package com.linkedin.audiencenetwork.core.internal.auth

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.data.DataModelBuilder
import com.linkedin.audiencenetwork.core.logging.Logger
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This [DataModelBuilder] is responsible for building [AccessToken] from the response received from server.
 */
@Singleton
internal open class AccessTokenBuilder @Inject constructor(
    @ModuleType("CORE_MODULE")
    private val logger: Logger,
    private val clock: Clock,
) : DataModelBuilder {

    // Not supported; always returns null.
    override suspend fun build(): DataModel? {
        return null
    }

    // Not supported; always returns null.
    override suspend fun buildWithRestLiEncoding(): String? {
        return null
    }

    /**
     * Builds [AccessToken] from the raw response received from server.
     */
    override fun build(response: JSONObject): DataModel? {
        // Stays null unless both fields map, so callers must handle a null token.
        var accessToken: DataModel? = null
        try {
            // The token is stamped with the clock reading taken at build time, alongside the
            // server's expiresInSeconds.
            accessToken = AccessToken(
                response.getString("token"),
                response.getLong("expiresInSeconds"),
                clock.getCurrentTimestamp().timestampInMillis
            )
        } catch (exception: JSONException) {
            // A missing or non-numeric "token" or "expiresInSeconds" throws JSONException; it is
            // logged and null is returned instead of propagating.
            logger.warn("AccessTokenBuilder", { "Failed to map JSON element for response: ${response} while building 'AccessToken'" }, exception)
        }
        return accessToken
    }

    /**
     * Building from a [JSONArray] is not supported; always returns null.
     */
    override fun build(response: JSONArray): DataModel? {
        return null
    }
}
