/*
 * Routes background jobs through one WorkManager worker class that picks the real job at run time.
 * The scheduling helpers take a caller's request builder, write the target CustomizedWorker's
 * class name into its input data, tag the request with that name and enqueue it as unique work
 * under the same name. When WorkManager later runs the request, doWork reads the name back and
 * asks LiWorkerFactory for the matching worker, then hands the run to it. Cancelling uses the same
 * name, so scheduling and cancelling one worker type address the same unique work.
 */
package com.linkedin.audiencenetwork.core.work

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import dagger.Lazy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlin.reflect.KClass

/**
 * Only this class is accepted as a request's worker class by the scheduling helpers, because only
 * it reads the target name and hands off the run.
 */
class LinkedInAudienceNetworkWorker(
    private val appContext: Context,
    private val workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {

    /**
     * getInputDataFor writes this name when the work is scheduled; if the key is absent, orEmpty
     * gives an empty string here rather than null.
     */
    private val workerClassName = workerParams.inputData.getString(ARGUMENT_CLASS_NAME).orEmpty()

    override suspend fun doWork(): Result = withContext(Dispatchers.Default) {
        // The result comes from the created worker's own doWork; if the factory returns null, the
        // run is reported as failed, and WorkManager does not retry a failed result.
        val worker = LiWorkerFactory.createWorker(appContext, workerClassName, workerParams)
        worker?.doWork() ?: Result.failure()
    }

    companion object {
        private const val ARGUMENT_CLASS_NAME = "ARGUMENT_CLASS_NAME"

        // workSpec is a restricted API
        @SuppressLint("RestrictedApi")
        inline fun <reified worker : CustomizedWorker<*>> Lazy<WorkManager>.scheduleWork(
            workRequest: PeriodicWorkRequest.Builder,
            workPolicy: ExistingPeriodicWorkPolicy,
            logger: Logger,
            exceptionHandler: LiUncaughtExceptionHandler,
            dataBuilder: Data.Builder? = null,
        ): Flow<WorkInfo?>? {
            // The JVM name of the reified type is the unique work name, the tag and the input-data
            // value. For example, a worker class com.example.SyncWorker gives
            // "com.example.SyncWorker".
            val uniqueWorkerName = getUniqueWorkName(worker::class)

            logger.debug("LinkedIn...Worker") { "schedulePeriodicWork($uniqueWorkerName) called > workRequest: $workRequest, workPolicy: $workPolicy" }

            // The Lazy may return null. In that case nothing is scheduled, and the method logs a
            // warning and returns null.
            val workManager = get()
            if (workManager != null) {
                // setInputData replaces any input data already set on the passed builder, so extra
                // values must come through dataBuilder.
                val uploadWorkRequest: PeriodicWorkRequest = workRequest
                    .setInputData(getInputDataFor(uniqueWorkerName, dataBuilder))
                    .addTag(uniqueWorkerName)
                    .build()

                // The builder decides which worker class runs. A builder made for another class
                // would run that class directly and skip the name lookup in doWork, so the request
                // is refused.
                if (LinkedInAudienceNetworkWorker::class.java.name != uploadWorkRequest.workSpec.workerClassName) {
                    exceptionHandler.reportNonFatalAndThrowInDebug("LinkedIn...Worker", {
                        "Cannot schedule work for '$uniqueWorkerName' > '$workRequest' " +
                                "must be of type '${LinkedInAudienceNetworkWorker::class.simpleName}'"
                    })
                    // A null result here means the request was never enqueued.
                    return null
                }

                logger.debug("LinkedIn...Worker") { "schedulePeriodicWork($uniqueWorkerName) > enqueued the work request..." }
                // workPolicy decides what happens when unique periodic work with this name already
                // exists, such as keeping or replacing it.
                workManager.enqueueUniquePeriodicWork(uniqueWorkerName, workPolicy, uploadWorkRequest)
                // The flow follows this request's id, so the caller can observe its state changes.
                return workManager.getWorkInfoByIdFlow(uploadWorkRequest.id)
            } else {
                logger.warn("LinkedIn...Worker") { "Cannot schedule work for '$uniqueWorkerName' > 'WorkManager' is not available" }
            }
            return null
        }

        // workSpec is a restricted API
        @SuppressLint("RestrictedApi")
        inline fun <reified worker : CustomizedWorker<*>> Lazy<WorkManager>.scheduleWork(
            workRequest: OneTimeWorkRequest.Builder,
            workPolicy: ExistingWorkPolicy,
            logger: Logger,
            exceptionHandler: LiUncaughtExceptionHandler,
            dataBuilder: Data.Builder? = null,
        ): Flow<WorkInfo?>? {
            // Follows the same steps as the periodic overload, but builds and enqueues a one-time
            // request.
            val uniqueWorkerName = getUniqueWorkName(worker::class)

            logger.debug("LinkedIn...Worker") { "scheduleOneTimeWork($uniqueWorkerName) called > workRequest: $workRequest, workPolicy: $workPolicy" }

            val workManager = get()
            if (workManager != null) {
                val uploadWorkRequest: OneTimeWorkRequest = workRequest
                    .setInputData(getInputDataFor(uniqueWorkerName, dataBuilder))
                    .addTag(uniqueWorkerName)
                    .build()

                if (LinkedInAudienceNetworkWorker::class.java.name != uploadWorkRequest.workSpec.workerClassName) {
                    exceptionHandler.reportNonFatalAndThrowInDebug("LinkedIn...Worker", {
                        "Cannot schedule work for '$uniqueWorkerName' > '$workRequest' must be of type '${LinkedInAudienceNetworkWorker::class.simpleName}'"
                    })
                    return null
                }

                logger.debug("LinkedIn...Worker") { "scheduleOneTimeWork($uniqueWorkerName) > enqueued the work request..." }
                // workPolicy applies when unique work with this name already exists.
                workManager.enqueueUniqueWork(uniqueWorkerName, workPolicy, uploadWorkRequest)
                return workManager.getWorkInfoByIdFlow(uploadWorkRequest.id)
            } else {
                logger.warn("LinkedIn...Worker") { "Cannot schedule work for '$uniqueWorkerName' > 'WorkManager' is not available" }
            }
            return null
        }

        /**
         * Cancels the unique work stored under the type's name, whether it was scheduled by the
         * one-time or the periodic overload.
         */
        inline fun <reified worker : CustomizedWorker<*>> Lazy<WorkManager>.cancelWork(logger: Logger) {
            val uniqueWorkerName = getUniqueWorkName(worker::class)

            logger.debug("LinkedIn...Worker") { "cancelWork($uniqueWorkerName) called" }

            val workManager = get()
            if (workManager != null) {
                // Exceptions from cancelling are logged and not rethrown, so callers never see a
                // failure.
                try {
                    workManager.cancelUniqueWork(uniqueWorkerName)
                } catch (ex: Exception) {
                    logger.error("LinkedIn...Worker", throwable = ex)
                }
            } else {
                logger.warn("LinkedIn...Worker") { "Cannot cancel work for '$uniqueWorkerName' > 'WorkManager' is not available" }
            }
        }

        /**
         * A passed builder keeps its other values. ARGUMENT_CLASS_NAME is written last, so it
         * overwrites any value the caller put under that key.
         */
        @VisibleForTesting
        fun getInputDataFor(uniqueWorkerName: String, dataBuilder: Data.Builder?): Data =
            (dataBuilder ?: Data.Builder())
                .putString(ARGUMENT_CLASS_NAME, uniqueWorkerName)
                .build()

        /**
         * scheduleWork and cancelWork both compute the name here, so a given worker type always
         * maps to the same unique work.
         */
        @VisibleForTesting
        fun getUniqueWorkName(worker: KClass<out CustomizedWorker<*>>) = worker.java.name
    }
}
