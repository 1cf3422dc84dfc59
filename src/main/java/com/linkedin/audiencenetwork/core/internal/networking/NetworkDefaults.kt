package com.linkedin.audiencenetwork.core.internal.networking

/**
 * A collection of default values for various network calls and objects.
 */
internal object NetworkDefaults {
    /**
     * A default string value for when JSON keys belonging to optional values are not returned in the response.
     */
    const val DEFAULT_STRING_VALUE = "unknown"
}
