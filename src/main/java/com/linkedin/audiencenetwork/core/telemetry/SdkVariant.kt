package com.linkedin.audiencenetwork.core.telemetry

/**
 * How this Core API is distributed: first-party plugin, third-party plugin, or custom build.
 */
public enum class SdkVariant {
    /**
     * This Core API is distributed as part of a First-party plugin SDK.
     */
    LINKEDIN_FIRST_PARTY,

    /**
     * This Core API is distributed as part of a Third-party plugin SDK.
     */
    THIRD_PARTY,

    /**
     * This Core API is distributed as a custom build.
     */
    CUSTOM,
}
