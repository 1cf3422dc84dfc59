/*
 * Serializable record of a schema version, an advertising ID and a limit-ad-tracking flag, written
 * to JSON under the keys ver, ifa and lmt.
 */
package com.linkedin.audiencenetwork.core.internal.data

import com.linkedin.audiencenetwork.core.data.DataModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class BidderToken(
    @SerialName("ver")
    val schemaVersion: String,
    @SerialName("ifa")
    val advertisingId: String?,
    @SerialName("lmt")
    val limitAdTracking: String?
) : DataModel {
    companion object {
        /**
         * BidderTokenProvider writes this value into every token it builds.
         */
        const val SCHEMA_VERSION = "v3"
    }
}
