package com.linkedin.audiencenetwork.core

/**
 * Source of the current time.
 */
interface Clock {
    /**
     * Returns the current time in the device's time zone.
     */
    fun getCurrentTimestamp(): Timestamp
}
