package com.linkedin.audiencenetwork.core.data

/**
 * This contains a dataModel and errorReason for a create operation attempt for a Rest.li dictionaryItem,
 * mainly used by callers to find the appropriate error message and code to pass to publisher upon error
 */
data class DataModelResult<T: DataModel>(
    val dataModel: T? = null,
    val errorReason: String? = null
)
