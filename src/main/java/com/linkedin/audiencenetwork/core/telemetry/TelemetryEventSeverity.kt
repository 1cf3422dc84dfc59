/*
 * Severity levels a TelemetryEvent carries, with ordinals in declaration order.
 */
package com.linkedin.audiencenetwork.core.telemetry

enum class TelemetryEventSeverity {
    INFO,
    WARNING,
    CRITICAL,
}
