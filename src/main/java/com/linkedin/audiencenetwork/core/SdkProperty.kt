/*
 * Qualifies injected SDK settings by a string key, so values such as the client API key and client
 * version can be bound and looked up separately. RUNTIME retention keeps the key at run time.
 */
package com.linkedin.audiencenetwork.core

import java.lang.annotation.Documented
import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention

/**
 * Qualifier for Lan SDK properties.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
@Documented
annotation class SdkProperty(
    val value: String,
) {
    /**
     * Each key is a compile-time constant so it can be written inside the annotation. Two keys
     * with the same string would merge their bindings.
     */
    companion object {
        const val HANDLE_SDK_CRASHES_GRACEFULLY = "HANDLE_SDK_CRASHES_GRACEFULLY"
        const val CLIENT_APPLICATION_ID = "CLIENT_APPLICATION_ID"
        const val CLIENT_VERSION = "CLIENT_VERSION"
        const val CLIENT_API_KEY = "CLIENT_API_KEY"
        const val LAN_SDK_VERSION = "LAN_SDK_VERSION"
        const val LAN_SDK_PREFIX_TAG = "LAN_SDK_PREFIX_TAG"
    }
}
