/*
 * Serializable device record of OS version, client type, OS name and device model, whose companion
 * constants give key strings spelled exactly as the four property names.
 */
package com.linkedin.audiencenetwork.core.data

import kotlinx.serialization.Serializable

/**
 * Model for LanSdkDevice object
 */
@Serializable
data class LanSdkDevice(val osVersion: String, val clientType: String, val osName: String, val deviceModel: String) : DataModel {
    companion object {
        internal const val OS_VERSION_KEY = "osVersion"
        internal const val CLIENT_TYPE_KEY = "clientType"
        internal const val OS_NAME_KEY = "osName"
        internal const val DEVICE_MODEL_KEY = "deviceModel"
    }
}
