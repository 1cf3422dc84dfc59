package com.linkedin.audiencenetwork.core.telemetry

/**
 * Set these before creating events; each event takes the values current when built.
 */
object TelemetryEventConstants {
    /**
     * Indicates the SDK build type.
     *
     * This should be PRODUCTION by default.
     */
    var sdkBuildType: SdkBuildType = SdkBuildType.PRODUCTION

    /**
     * Indicates the SDK variant being used.
     *
     * This value will carry over to telemetry events.
     */
    var sdkVariant: SdkVariant = SdkVariant.THIRD_PARTY
}
