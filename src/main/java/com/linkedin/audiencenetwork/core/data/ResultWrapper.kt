package com.linkedin.audiencenetwork.core.data

/**
 * Covariant T lets Failure, typed with Nothing, fit any ResultWrapper<T>, while SuccessWithoutData
 * fits only Unit results. Being sealed, `when` over it needs no else.
 */
sealed class ResultWrapper<out T> {
    /**
     * @property data The data object contains the result of the operation.
     */
    data class Success<out T>(val data: T) : ResultWrapper<T>()

    /**
     * An object to indicate the operation was successful but no data needs to be returned.
     */
    object SuccessWithoutData : ResultWrapper<Unit>()

    /**
     * @property errorMsg The error message of what went wrong.
     * @property exception Any exception that was thrown.
     * @property debugData debugData that caused the failure, if any.
     */
    data class Failure(val errorMsg: String, val exception: Throwable? = null, val debugData: String? = null) :
        ResultWrapper<Nothing>()
}
