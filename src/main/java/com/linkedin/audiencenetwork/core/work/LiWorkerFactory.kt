package com.linkedin.audiencenetwork.core.work

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.util.concurrent.ConcurrentHashMap

object LiWorkerFactory : CoroutineWorkerFactory() {

    // used for a queue of work requests, for when no factory has been registered for the worker yet
    private val workerClassToWorkRequestMap: MutableMap<String, WorkRequestInfo> =
        ConcurrentHashMap()

    // map of the registered worker classes to the factory that creates them
    private val workerClassToFactoryMap: MutableMap<String, CoroutineWorkerFactory> =
        ConcurrentHashMap()

    @Synchronized
    private fun addWorkToQueue(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ) {
        // Only the latest request per class name is kept, and an earlier one is overwritten.
        workerClassToWorkRequestMap[workerClassName] =
            WorkRequestInfo(appContext, workerClassName, workerParameters)
    }

    @Synchronized
    private fun removeWorkFromQueue(workerClassName: String): WorkRequestInfo? {
        // function returns the WorkRequestInfo that was removed (or null, if it was not found)
        return workerClassToWorkRequestMap.remove(workerClassName)
    }

    /**
     * The receiver is registered as the factory for every given worker.
     */
    @Synchronized
    fun CoroutineWorkerFactory.initialize(vararg moduleWorkers: CustomizedWorker<*>) {
        for (worker in moduleWorkers) {
            // The key is the worker object's runtime class name, which must equal the name
            // createWorker receives.
            val workerClass = worker.javaClass.name

            workerClassToFactoryMap[workerClass] = this

            // The queued parameters are discarded, and only the entry's presence triggers
            // rescheduling.
            val workRequestInfo = removeWorkFromQueue(workerClass)

            if (workRequestInfo != null) {
                // we already had a request for work to be performed, so resume working on it by scheduling it
                worker.scheduleWork()
            }
        }
    }

    @Synchronized
    fun CoroutineWorkerFactory.shutdown(vararg customizedWorkers: CustomizedWorker<*>) {
        // This only cancels work, and registered factories stay in the map.
        for (customizedWorker in customizedWorkers) {
            customizedWorker.cancelWork()
        }
    }

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): CoroutineWorker? {
        // This is null when no factory is registered or the registered one returns null.
        val worker =
            workerClassToFactoryMap[workerClassName]?.createWorker(
                appContext,
                workerClassName,
                workerParameters
            )

        if (worker != null) {
            // worker was created, so remove it from the queue (if we had previously added it)
            removeWorkFromQueue(workerClassName)
        }

        if (worker == null) {
            // worker wasn't created, so add the factory params for it to the queue
            addWorkToQueue(appContext, workerClassName, workerParameters)
        }
        Log.i("LiWorkerFactory", "createWorker($workerClassName) returning > $worker")
        return worker
    }

    private data class WorkRequestInfo(
        val appContext: Context,
        val workerClassName: String,
        val workerParameters: WorkerParameters
    )
}
