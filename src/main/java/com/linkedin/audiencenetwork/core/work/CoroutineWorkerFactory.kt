/*
 * Requires WorkManager factories to return a CoroutineWorker, or null when they cannot create the
 * named worker class.
 */
package com.linkedin.audiencenetwork.core.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters

abstract class CoroutineWorkerFactory : WorkerFactory() {
    abstract override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): CoroutineWorker?
}
