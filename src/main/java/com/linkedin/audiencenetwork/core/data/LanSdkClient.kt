package com.linkedin.audiencenetwork.core.data

import kotlinx.serialization.Serializable

/**
 * This class describes the object to be created by the client to auth into the LAN dictionaries
 * and gain client access, associating future LAN calls with a specific Publisher session
 */
@Serializable
data class LanSdkClient (
    val clientSessionUUID: String,
    val device: LanSdkDevice,
    val publisher: LanSdkPublisher
) : DataModel {

    /**
     * CLIENT_SESSION_UUID_KEY, DEVICE_KEY and PUBLISHER_KEY equal the property names, which
     * kotlinx.serialization uses as JSON keys by default.
     */
    companion object {
        const val LAN_SDK_CLIENT_KEY = "lanSdkClient"
        const val CLIENT_SESSION_UUID_KEY = "clientSessionUUID"
        const val DEVICE_KEY = "device"
        const val PUBLISHER_KEY = "publisher"
    }
}
