package com.linkedin.audiencenetwork.networking.internal

/**
 * The default socket timeout in milliseconds.
 */
public const val VOLLEY_DEFAULT_TIMEOUT_MS: Int = 2500
