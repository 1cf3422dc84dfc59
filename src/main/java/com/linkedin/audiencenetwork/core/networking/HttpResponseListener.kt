package com.linkedin.audiencenetwork.core.networking

/**
 * Interface used to receive callbacks when performing http request execution.
 *
 * @param T the type parameter of the deserialized payload.
 */
interface HttpResponseListener<T> {
  /**
   * Called upon receiving a Http 2xx response.
   *
   * @param response The response of the operation.
   */
  fun onSuccess(response: HttpResponse<T>)

  /**
   * Called when a call failed.
   *
   * @param reason  message description explaining the cause of the failure.
   * @param httpStatusCode  optional http status code, `-1` if not provided.
   */
  fun onFailure(reason: String, httpStatusCode: Int = -1)
}
