/*
 * Pairs an event body with its EventInfo and a serializer typed to that same event class.
 */
package com.linkedin.audiencenetwork.core.tracking

import kotlinx.serialization.SerializationStrategy

data class TrackingEventWrapper<Event : TrackingEvent>(
    val eventBody: Event,
    val eventInfo: EventInfo,
    val eventBodySerializer: SerializationStrategy<Event>,
)
