/*
 * Contract for a tracked event: a topic plus three header objects.
 */
package com.linkedin.audiencenetwork.core.tracking

interface TrackingEvent {
    val topic: String
    val header: EventHeader
    val mobileHeader: MobileHeader
    val requestHeader: RequestHeader
}
