package com.linkedin.audiencenetwork.core.telemetry

/**
 * Build target the AAR came from; its behavior follows the matching app build type, debug or
 * release.
 */
public enum class SdkBuildType {

    /**
     * The AAR was built from a 'debug' build target. The behavior would be similar to building
     * for the app as a debug build. The purpose is to assist developers in debugging
     * AAR distributions locally.
     */
    DEVELOPMENT,

    /**
     * The AAR was built from a 'release' build target. The behavior would be similar to building
     * for the app as a release build. This is the way AARs should be built for production apps.
     */
    PRODUCTION
}
