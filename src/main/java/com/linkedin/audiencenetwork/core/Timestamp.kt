package com.linkedin.audiencenetwork.core

import com.linkedin.audiencenetwork.core.data.DataModel
import kotlinx.serialization.Serializable
import java.util.TimeZone
import kotlin.math.abs

/**
 * Data class for timestamp models.
 *
 * @property timestampInMillis Timestamp represented in milliseconds.
 * @property timeZone Time zone ID that [timestampInMillis] was calculated in.
 */
@Serializable
data class Timestamp(
    val timestampInMillis: Long,
    val timeZone: String = TimeZone.getDefault().id,
) : DataModel {

    /** Converts [timestampInMillis] to local time by adding the offset of [timeZone] */
    fun toLocal(): Long {
        // The offset includes any daylight saving in effect at that instant; for example, a UTC+2
        // zone adds 7,200,000 ms. An unrecognized zone ID falls back to GMT and adds zero.
        return timestampInMillis + TimeZone.getTimeZone(timeZone).getOffset(timestampInMillis)
    }

    /** Returns the absolute difference between two timestamps in milliseconds */
    fun getAbsoluteDifferenceInMillis(anotherTimestamp: Timestamp): Long {
        return abs(timestampInMillis - anotherTimestamp.timestampInMillis)
    }

    /** Returns a timestamp [millis] later in the same time zone */
    operator fun plus(millis: Long): Timestamp {
        // timeZone is passed on explicitly; otherwise the default parameter would take the
        // device's current zone.
        return Timestamp(timestampInMillis + millis, timeZone)
    }

    /** Returns a timestamp [millis] earlier in the same time zone */
    operator fun minus(millis: Long): Timestamp {
        return Timestamp(timestampInMillis - millis, timeZone)
    }

    /** Determines if the timestamp is less than another timestamp */
    infix fun isLessThan(other: Timestamp): Boolean {
        // Comparisons use only timestampInMillis and ignore timeZone.
        return timestampInMillis < other.timestampInMillis
    }

    /** Determines if the timestamp is less than or equals to another timestamp */
    infix fun isLessThanOrEqualsTo(other: Timestamp): Boolean {
        return timestampInMillis <= other.timestampInMillis
    }

    /** Determines if the timestamp is greater than another timestamp */
    infix fun isGreaterThan(other: Timestamp): Boolean {
        return timestampInMillis > other.timestampInMillis
    }

    /** Determines if the timestamp is greater than or equals to another timestamp */
    infix fun isGreaterThanOrEqualsTo(other: Timestamp): Boolean {
        return timestampInMillis >= other.timestampInMillis
    }
}
