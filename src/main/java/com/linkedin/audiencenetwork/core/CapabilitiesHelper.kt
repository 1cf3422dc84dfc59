package com.linkedin.audiencenetwork.core

/**
 * Finds out what the device and the app are allowed to do.
 */
interface CapabilitiesHelper {
    /**
     * Whether [permission] is granted to the app; null where it does not apply on this Android
     * version.
     */
    fun isPermissionGranted(permission: String): Boolean?
}
