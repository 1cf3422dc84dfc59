package com.linkedin.audiencenetwork.core.networking

/**
 * This is a HTTP request interceptor.
 *
 * It enables decoration of HTTP requests and responses.
 */
interface HttpInterceptor {
  /**
   * Check if we should intercept a HTTP request.
   *
   * @param httpRequest the HTTP request to be checked.
   * @return true if it should be intercepted, otherwise false.
   */
  fun shouldIntercept(httpRequest: HttpRequest): Boolean

  /**
   * Intercept a HTTP request.
   *
   * @param httpRequest the HTTP request to be intercepted.
   * @return the result of intercepting a HTTP request.
   */
  fun intercept(httpRequest: HttpRequest): HttpInterceptResult

  /**
   * Intercept a HTTP response.
   *
   * @param httpResponse the HTTP response to be intercepted.
   */
  fun <T> intercept(httpResponse: HttpResponse<T>)
}
