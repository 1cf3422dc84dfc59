/*
 * Describes a worker type that builds its own CoroutineWorker and can schedule or cancel its own
 * work.
 */
package com.linkedin.audiencenetwork.core.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

interface CustomizedWorker<T> {
    fun create(
        appContext: Context,
        workerParams: WorkerParameters
    ): CoroutineWorker

    /**
     * The completion callback defaults to a no-op, so callers may leave it out.
     */
    fun scheduleWork(complete: (result: Boolean) -> Unit = {})

    fun cancelWork()
}
