package com.linkedin.audiencenetwork.core

/**
 * Constants for LinkedInAudienceNetwork
 */
object LinkedInAudienceNetworkConstants {
    /**
     * Key for the initialization-for-shutdown flag.
     */
    const val INITIALIZATION_FOR_SHUTDOWN_KEY: String = "initialization_for_shutdown"

    /**
     * Shared Preferences name for initialization when shutting down LinkedInAudienceNetwork
     */
    const val INIT_FOR_SHUTDOWN_SHARED_PREFERENCES: String = "init_for_shutdown_shared_preferences"

    /**
     * Fake client version for shutdown
     */
    const val FAKE_CLIENT_VERSION_FOR_SHUTDOWN: String = "fakeClientVersion"

    /**
     * Fake client Api Key for shutdown
     */
    const val FAKE_CLIENT_API_KEY_FOR_SHUTDOWN: String = "fakeClientApiKey"
}
