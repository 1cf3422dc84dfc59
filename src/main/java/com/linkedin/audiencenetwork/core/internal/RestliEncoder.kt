package com.linkedin.audiencenetwork.core.internal

import java.net.URLEncoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Encode a JsonElement to a Restli Url
 */
object RestliEncoder {

  // Restli Chars
  private const val restliUrlObjectStart = "("               // Object Start Definition

  private const val restliUrlObjectEnd = ")"                 // Object End Definition

  private const val restliUrlKeyValueSeparator = ":"         // Key Value Separator

  private const val restliUrlParamSeparator = ","            // Parameter Separator

  private const val restliUrlListDeclaration = "List"        // List of Parameters Start (without the object start bracket)

  private const val restliUrlEmptyString = "''"              // Empty String

  /**
   * Return the Restli encoded value of the Json, or an empty Restli string if it cannot be encoded
   */
  fun getEncodedValue(value: JsonElement): String {
    // Any exception during encoding is swallowed here.
    val encodedValue = try {
      encode(value)
    } catch (e: Exception) {
      null
    }
    // Failures and unsupported top-level elements both yield "''", the Restli empty string.
    return encodedValue ?: restliUrlEmptyString
  }

  // format map as Restli map string
  @Throws(Exception::class)
  private fun encode(map: Map<String, JsonElement>): String {
    // Keys are URL-encoded too, so {"a":"b c"} becomes (a:b+c) and an empty map becomes ().
    var encodedString = restliUrlObjectStart
    encodedString += map.map { (key, value) ->
      val encodedKeyValueString = listOf(encode(key), restliUrlKeyValueSeparator, encode(value))
      encodedKeyValueString.joinToString(separator = "")
    }.joinToString(separator = restliUrlParamSeparator)
    encodedString += restliUrlObjectEnd
    return encodedString
  }

  // format list as Restli string representation list
  @Throws(Exception::class)
  private fun encode(list: List<JsonElement>): String {
    // A list gets the "List(" prefix, so [1,2] becomes List(1,2) and an empty list becomes List().
    var encodedString = restliUrlListDeclaration + restliUrlObjectStart
    encodedString += list.map { encode(it) }.joinToString(separator = restliUrlParamSeparator)
    encodedString += restliUrlObjectEnd
    return encodedString
  }

  // string for scalar types
  @Throws(Exception::class)
  private fun encode(stringToEncode: String): String =
    URLEncoder.encode(stringToEncode, "UTF-8")

  @Throws(Exception::class)
  private fun encode(parameter: JsonElement): String? {
    // JsonNull is a JsonPrimitive, so it encodes as its content "null". String quotes are dropped.
    return when (parameter) {
      is JsonPrimitive -> encode(parameter.content)
      is JsonArray -> encode(parameter.toList())
      is JsonObject -> encode(parameter.toMap())
      else -> null
    }
  }
}
