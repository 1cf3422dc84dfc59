package com.linkedin.audiencenetwork.core

/**
 * A part of the SDK that is initialized before use and shut down when no longer needed.
 */
interface Service {
    /**
     * Initializes the service; [complete] receives whether it is initialized afterwards.
     */
    fun initialize(complete: (Boolean) -> Unit)

    /**
     * Indicates whether the service is initialized.
     */
    fun isInitialized(): Boolean

    /**
     * Shuts the service down and releases what it holds.
     */
    fun shutdown()
}
