/*
 * Holds the schemes, hosts, paths, header names and body keys used to build network requests.
 * LINKEDIN_HOST is the one mutable member, so every route built from it follows the latest
 * updateLinkedInHost call.
 */
package com.linkedin.audiencenetwork.core.internal.networking

/**
 * All route related components.
 */
internal object Routes {
    /**
     * Constants pertaining to the base host and related components of our endpoints.
     */
    const val HTTPS_SCHEME = "https"
    const val HTTP_SCHEME = "http"
    /**
     * Starts with the same value that updateLinkedInHost picks when the flag is true, so reading
     * it before any update gives that host.
     */
    var LINKEDIN_HOST = "primary-api.example"
    const val LINKEDIN_MEASURE_AUTHORITY = "metrics-collector.example"

    /**
     * All path constants.
     */
    const val AUTH_TOKEN_PATH = "/lanSdkAccessTokens"
    const val ODP_CLIENT_INFO_PATH = "/odpClientInfo"
    const val ODP_IP_GRAPH_CANDIDATE_GROUPS_AND_BLOOM_FILTER_PATH = "/odpCandidateCohorts"
    const val ODP_PROXY_GRAPH_CANDIDATE_GROUPS_AND_FEATURES_PATH = "/odpCandidateGroupsAndFeatures"
    const val ODP_PROXY_GRAPH_MODELS_PATH = "/odpProxyModels"
    const val LAN_SDK_TELEMETRY_EVENTS_PATH = "/lanSdkTelemetryEvents"
    const val LINKEDIN_TRACKING_PATH = "/event"
    const val CONVERSION_RULES_PATH = "/lanSdkAdConversions"

    /**
     * Other route components.
     */
    const val QUERY_PARAM = "q"
    const val AUTHORIZATION = "Authorization"
    const val AUTHORIZATION_BEARER = "Bearer"
    const val RESTLI_METHOD_KEY = "X-RestLi-Method"
    const val RESTLI_PROTOCOL_VERSION_KEY = "X-RestLi-Protocol-Version"
    /**
     * Pairs with RESTLI_PROTOCOL_VERSION_KEY as a header name and value.
     */
    const val RESTLI_PROTOCOL_VERSION_VALUE = "2.0.0"
    const val HTTP_METHOD_OVERRIDE_KEY = "X-HTTP-Method-Override"
    const val RESTLI_ACTION = "action"
    const val RESTLI_CREATE = "create"
    const val RESTLI_SUBMIT = "submit"
    const val RESTLI_FETCH = "fetch"
    const val LAN_SDK_CLIENT_KEY = "lanSdkClient"
    const val CLIENT_SECRET_KEY = "clientSecret"
    const val EVENTS_KEY = "events"
    /**
     * With GRANT_TYPE_VAL this forms the OAuth 2.0 client credentials grant parameter.
     */
    const val GRANT_TYPE_KEY = "grant_type"
    const val GRANT_TYPE_VAL = "client_credentials"
    const val REQUEST_CONTENT_TYPE_KEY = "Content-Type"
    const val RESPONSE_CONTENT_TYPE_KEY = "Accept"
    const val APPLICATION_TEXT_PLAIN_CONTENT_TYPE = "text/plain"
    const val APPLICATION_JSON_CONTENT_TYPE = "application/json"
    const val APPLICATION_FORM_URL_ENCODED_CONTENT_TYPE = "application/x-www-form-urlencoded"
    const val RESPONSE_VALUE_KEY = "value"
    const val RESPONSE_ELEMENTS_KEY = "elements"

    /**
     * Sets traffic based on if EI traffic is enabled/disabled.
     */
    fun updateLinkedInHost(isEiTrafficDisabled: Boolean) {
        // Overwrites shared state: updateLinkedInHost(true) sets primary-api.example and
        // updateLinkedInHost(false) sets secondary-api.example.
        LINKEDIN_HOST = if (isEiTrafficDisabled) {
            "primary-api.example"
        } else {
            "secondary-api.example"
        }
    }
}
