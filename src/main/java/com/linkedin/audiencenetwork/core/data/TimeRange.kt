/*
 * Data model pairing start and end millisecond timestamps; their order is not checked.
 */
package com.linkedin.audiencenetwork.core.data

data class TimeRange(
    val startTimestampInMillis: Long,
    val endTimestampInMillis: Long,
) : DataModel
