/*
 * Serializable data model holding an app version, SDK version and bundle id.
 */
package com.linkedin.audiencenetwork.core.data

import kotlinx.serialization.Serializable

@Serializable
data class MobilePublisher(
    val appVersion: String,
    val sdkVersion: String,
    val bundleId: String,
) : DataModel {
    /**
     * Each key equals its property name, which is the default serialized field name.
     */
    companion object {
        const val BUNDLE_ID_KEY = "bundleId"
        const val APP_VERSION_KEY = "appVersion"
        const val SDK_VERSION_KEY = "sdkVersion"
    }
}
