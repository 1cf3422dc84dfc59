package com.linkedin.audiencenetwork.core

import android.net.ConnectivityManager

/**
 * Interface to access core functionality.
 */
interface CoreService : Service {
    /**
     * Adds network availability listener.
     */
    fun addNetworkCallback(callback: ConnectivityManager.NetworkCallback)

    /**
     * Removes network availability listener.
     */
    fun removeNetworkCallback(callback: ConnectivityManager.NetworkCallback)

    /**
     * Adds an app component callback.
     */
    fun addAppComponentCallback(callback: () -> Unit)

    /**
     * Fetches a bidder token.
     */
    suspend fun fetchBidderToken(): String
}
