/*
 * Builds a bidder token on the I/O context: getBidderToken looks up the advertising ID info and
 * wraps it in a BidderToken, then the public method turns that into JSON, encodes the UTF-8 bytes
 * as Base64 and logs the result. A failed lookup is logged and never thrown, so callers always get
 * a token string.
 */
package com.linkedin.audiencenetwork.core.internal.data

import android.content.Context
import android.util.Base64
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.logging.Logger
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlin.coroutines.CoroutineContext
import kotlin.text.Charsets

/**
 * For collecting and providing bidder token information
 *
 * @param logger Logger
 * @param appContext Application context
 * @param ioCoroutineContext I/O-capable CoroutineContext
 */
internal class BidderTokenProvider(
    private val logger: Logger,
    private val appContext: Context,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext
) {
    /**
     * Fetches a base64 encoded bidder token including advertising ID and limit ad tracking
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun fetchBase64EncodedBidderToken(): String = withContext(ioCoroutineContext) {
        // Lookup failures are caught inside, so this gives a token with a null ID rather than
        // throwing.
        val bidderToken = getBidderToken()
        val bidderTokenJsonString = Json.encodeToString(BidderToken.serializer(), bidderToken)
        val bidderTokenBase64EncodedString =
            Base64.encodeToString(bidderTokenJsonString.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        logger.info(TAG) {
            "Returning bidderTokenBase64EncodedString: $bidderTokenBase64EncodedString\n" +
                " which contains bidderTokenJsonString: $bidderTokenJsonString"
        }
        bidderTokenBase64EncodedString
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun getBidderToken() = withContext(ioCoroutineContext) {
        var maybeInfo: AdvertisingIdClient.Info? = null
        try {
            maybeInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
        } catch (ex: GooglePlayServicesNotAvailableException) {
            logger.error(TAG, { "Google Play Services not available" }, ex)
        } catch (ex: Exception) {
            logger.error(TAG, { "Exception thrown" }, ex)
        }
        val advertisingId: String? = maybeInfo?.id
        // With no info, advertisingId is null but lmt becomes "false"; with info whose flag is
        // true, lmt becomes "true".
        val limitAdTracking = maybeInfo?.isLimitAdTrackingEnabled?.toString() ?: "false"
        BidderToken(
            schemaVersion = BidderToken.SCHEMA_VERSION,
            advertisingId = advertisingId,
            limitAdTracking = limitAdTracking
        )
    }

    private companion object {
        const val TAG = "BidderTokenProvider"
    }
}
