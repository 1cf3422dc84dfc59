package com.linkedin.audiencenetwork.core.networking

/**
 * Class representing a HTTP response from a successful service call.
 *
 * @param statusCode the status code of the response.
 * @param headers     http headers of the response.
 * @param body        actual payload of the response.
 */
data class HttpResponse<T>(
  val statusCode: Int = 200,
  val headers: Map<String, String>?,
  val body: T?,
)
