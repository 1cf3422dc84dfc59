/*
 * Serializable request header holding a page key, which is UNKNOWN unless supplied.
 */
package com.linkedin.audiencenetwork.core.tracking

import kotlinx.serialization.Serializable

@Serializable
data class RequestHeader(
    val pageKey: String = "UNKNOWN",
)
