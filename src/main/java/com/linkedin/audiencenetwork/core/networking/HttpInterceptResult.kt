package com.linkedin.audiencenetwork.core.networking

/**
 * A class that represents the result of a HTTP intercept.
 *
 * @param proceed whether it should be allowed to proceed.
 * @param reason the reason for intercepting the request.
 * @constructor create an instance of [HttpInterceptResult].
 */
data class HttpInterceptResult(val proceed: Boolean, val reason: String?)
