/*
 * Serializable header for a tracking event; timestampInMillis is the only field without a default,
 * so every caller must supply it.
 */
package com.linkedin.audiencenetwork.core.tracking

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EventHeader(
    val memberId: Int = 0,
    val service: String = "",
    val guid: String = "",
    @SerialName("time")
    val timestampInMillis: Long,
    val server: String = ""
)
