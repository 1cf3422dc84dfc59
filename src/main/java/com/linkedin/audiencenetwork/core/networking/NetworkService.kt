package com.linkedin.audiencenetwork.core.networking

import com.linkedin.audiencenetwork.core.Service
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/**
 * Represents a service for making HTTP calls.
 */
interface NetworkService : Service {
  /**
   * Executes a http request asynchronous.
   *
   * @param request the http request to execute.
   * @param listener the callback fired on completion or failure of the request.
   * @param responseClass the expected return type of the request.
   */
  fun <T> execute(
    request: HttpRequest,
    listener: HttpResponseListener<T>,
    responseClass: Class<T>,
    httpInterceptor: HttpInterceptor? = null,
  )

  /**
   * Executes a http request asynchronous.
   *
   * @param request the http request to execute.
   * @param listener the callback fired on completion or failure of the request.
   * @param responseClass the expected return type of the request.
   */
  fun <T> execute(
    request: HttpRequest,
    listener: HttpResponseListener<T>,
    responseClass: Class<T>,
    httpInterceptors: List<HttpInterceptor>,
  )

  /**
   * Put the data model in the cache.
   *
   * @param key the key of the data model.
   * @param ttl the time, in milliseconds since the epoch, after which the data model expires.
   */
  fun <T> putDataModelInCache(key: String, serializer: SerializationStrategy<T>, value: T, ttl: Long? = null)

  /**
   * Get the data model from the cache.
   *
   * @param key the key of the data model.
   */
  fun <T> getCachedDataModel(key: String, deserializer: DeserializationStrategy<T>): T?

  /**
   * Remove the data model from the cache.
   *
   * @param key the key of the data model.
   */
  fun removeDataFromCache(key: String): Boolean
}
