package com.linkedin.audiencenetwork.core.networking

/**
 * Internal implementation of a simple http request model for a NetworkService.
 *
 * @param url                  the complete URL for the request, including query parameters.
 */
class HttpRequest(
  val url: String
) {
  enum class Method {
    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
  }

  /**
   * Http method for the request.
   */
  var method: Method = Method.POST

  /**
   * The http request body.
   */
  var body: HttpRequestBody? = null

  /**
   * A string representation of the loggable tag of the request
   */
  var tag: String? = null

  /**
   * HTTP headers.
   */
  var headers: MutableMap<String, String> = mutableMapOf()

  /**
   * Whether request should be retried
   */
  var shouldRetryRequest: Boolean = false

  /**
   * Renders the request as a curl command; for example, a GET with one header gives curl -X GET
   * 'url' -H 'k: v'.
   */
  override fun toString(): String {
    val curlCmd = StringBuilder()

    curlCmd.append("curl")
    curlCmd.append(" -X ${method.name}")

    curlCmd.append(" '$url'")

    headers.forEach { (key, value) -> curlCmd.append(" -H '$key: $value'") }

    // The body text comes from its own toString and is empty unless printContent is set.
    if (body != null) {
      curlCmd.append(" $body")
    }

    return curlCmd.toString()
  }
}
