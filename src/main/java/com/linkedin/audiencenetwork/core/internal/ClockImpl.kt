/*
 * Supplies the current time to injected code as a Timestamp wrapping System.currentTimeMillis,
 * milliseconds since the Unix epoch.
 */
package com.linkedin.audiencenetwork.core.internal

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.Timestamp
import javax.inject.Inject

/**
 * [Clock] backed by the system clock.
 */
internal class ClockImpl @Inject constructor() : Clock {
    override fun getCurrentTimestamp(): Timestamp = Timestamp(System.currentTimeMillis())
}
