/*
 * Serializable wrapper around one MobilePublisher, with a companion key string spelled exactly as
 * its single property name.
 */
package com.linkedin.audiencenetwork.core.data

import kotlinx.serialization.Serializable

/**
 * Model for LanSdkPublisher object
 */
@Serializable
data class LanSdkPublisher(val mobilePublisher: MobilePublisher) : DataModel {
    companion object {
        internal const val MOBILE_PUBLISHER_KEY = "mobilePublisher"
    }
}
