package com.linkedin.audiencenetwork.core.networking

import androidx.annotation.OpenForTesting

/**
 * Class representing a http request body.
 *
 * @param contentType    the content type of the request body.
 * @param contentBlock   the actual content of the request body.
 */
open class HttpRequestBody(
  val contentType: String,
  val contentBlock: () -> String
) {
  @get:OpenForTesting
  var printContent = false

  override fun toString(): String {
    // contentBlock runs only when printContent is set; empty content returns an empty string, as
    // when disabled.
    if (printContent) {
      val actualContent = contentBlock()
      if (actualContent.isNotEmpty()) {
        return "--data $'$actualContent'"
      }
    }

    return ""
  }
}
