package com.linkedin.audiencenetwork.core.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * This is a global service for all DataModel building operations
 */
interface DataModelBuilder {

    /**
     * Returns the DataModel built from a JSON response without supplying tracking params
     */
    fun build(response: JSONObject): DataModel?

    /**
     * Returns the DataModel built from a JSON Array response,
     * mainly used to extract the 'data' field of server responses
     */
    fun build(response: JSONArray): DataModel?

    /**
     * Returns the DataModel without supplying tracking params
     */
    suspend fun build(): DataModel?

    /**
     * Returns the DataModel stringified with Rest.li encoding, could be used to facilitate
     * tracking and mutation calls to supplier servers.
     */
    suspend fun buildWithRestLiEncoding(): String?
}
