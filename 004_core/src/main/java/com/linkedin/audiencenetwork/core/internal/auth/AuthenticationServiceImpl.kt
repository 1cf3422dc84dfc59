package com.linkedin.audiencenetwork.core.internal.auth

private const val TAG = "AuthenticationServiceImpl"

/**
 * Key identifying the client session UUID entry.
 */
private const val CLIENT_SESSION_UUID_KEY = "CLIENT_SESSION_UUID"
