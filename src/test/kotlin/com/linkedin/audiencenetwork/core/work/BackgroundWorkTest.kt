/*
 * Checks how feature modules schedule background work through the SDK's WorkManager helpers. Each
 * ModuleWorker subclass enqueues a LinkedInAudienceNetworkWorker request as unique work named
 * after its own class. Its factory builds the real CoroutineWorker only for that class name, and
 * LiWorkerFactory registers the factory and later shuts it down. The rule chain makes
 * WorkManager's test setup run before the SDK rule, and the work database is closed after each
 * test.
 */
package com.linkedin.audiencenetwork.core.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.testing.WorkManagerTestInitHelper
import com.linkedin.audiencenetwork.SdkRule
import com.linkedin.audiencenetwork.awaitSuspend
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.work.LinkedInAudienceNetworkWorker.Companion.cancelWork
import com.linkedin.audiencenetwork.core.work.LinkedInAudienceNetworkWorker.Companion.scheduleWork
import com.linkedin.audiencenetwork.waitUntil
import dagger.Lazy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Records what the SDK reports instead of throwing. */
class RecordingExceptionHandler : LiUncaughtExceptionHandler {
    /**
     * One entry per report, in order; a report without a message adds an empty entry.
     */
    val reports = mutableListOf<String>()

    /**
     * Claims no uncaught exception, so only the reported non-fatals are recorded.
     */
    override fun shouldHandle(thread: Thread, exception: Throwable) = false

    override fun reportNonFatalAndThrowInDebug(classTag: String, msg: (() -> String)?, throwable: Throwable?) {
        reports.add(msg?.invoke().orEmpty())
    }
}

/** A feature module's worker, as a module would write it: it schedules itself through the SDK. */
abstract class ModuleWorker : CustomizedWorker<Unit> {
    /**
     * Set by joined before scheduling; lateinit throws if a worker is scheduled without it.
     */
    lateinit var workManager: Lazy<WorkManager>
    lateinit var sdk: SdkRule
    /**
     * Counts doWork calls; it is atomic because WorkManager runs workers on its own threads.
     */
    val runs = AtomicInteger()
    /**
     * Set by scheduleWork; it stays null until then, and also when the helper refuses the request.
     */
    var scheduled: Flow<WorkInfo?>? = null

    override fun create(appContext: Context, workerParams: WorkerParameters): CoroutineWorker =
        object : CoroutineWorker(appContext, workerParams) {
            // Succeeds at once and counts the run.
            override suspend fun doWork(): Result = Result.success().also { runs.incrementAndGet() }
        }

    fun factory() = object : CoroutineWorkerFactory() {
        // Any other class name gets null, so this factory only ever creates its own module's
        // worker.
        override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) =
            if (workerClassName == this@ModuleWorker.javaClass.name) create(appContext, workerParameters) else null
    }
}

class SyncWorker : ModuleWorker() {
    override fun scheduleWork(complete: (result: Boolean) -> Unit) {
        // REPLACE makes a new one-time request under this name replace any request still pending.
        scheduled = workManager.scheduleWork<SyncWorker>(
            OneTimeWorkRequest.Builder(LinkedInAudienceNetworkWorker::class.java),
            ExistingWorkPolicy.REPLACE,
            sdk.component.logcatLogger(),
            sdk.component.liUncaughtExceptionHandler(),
        )
        // Success is reported only when the helper returned a flow.
        complete(scheduled != null)
    }

    override fun cancelWork() = workManager.cancelWork<SyncWorker>(sdk.component.logcatLogger())
}

/** Scheduled before any factory for it is registered. */
class LateWorker : ModuleWorker() {
    override fun scheduleWork(complete: (result: Boolean) -> Unit) {
        scheduled = workManager.scheduleWork<LateWorker>(
            OneTimeWorkRequest.Builder(LinkedInAudienceNetworkWorker::class.java),
            ExistingWorkPolicy.REPLACE,
            sdk.component.logcatLogger(),
            sdk.component.liUncaughtExceptionHandler(),
        )
        complete(scheduled != null)
    }

    override fun cancelWork() = workManager.cancelWork<LateWorker>(sdk.component.logcatLogger())
}

/** Runs every fifteen minutes. */
class PeriodicWorker : ModuleWorker() {
    override fun scheduleWork(complete: (result: Boolean) -> Unit) {
        // KEEP leaves an existing periodic request under this name in place; 15 minutes is
        // WorkManager's shortest allowed period.
        scheduled = workManager.scheduleWork<PeriodicWorker>(
            PeriodicWorkRequest.Builder(LinkedInAudienceNetworkWorker::class.java, 15, TimeUnit.MINUTES),
            ExistingPeriodicWorkPolicy.KEEP,
            sdk.component.logcatLogger(),
            sdk.component.liUncaughtExceptionHandler(),
        )
        complete(scheduled != null)
    }

    override fun cancelWork() = workManager.cancelWork<PeriodicWorker>(sdk.component.logcatLogger())
}

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class BackgroundWorkTest {
    /**
     * Not annotated as a rule; it runs inside the chain below.
     */
    private val sdk = SdkRule()

    /** The host app's part: on a phone its merged manifest starts WorkManager. */
    private val workManagerStart = object : ExternalResource() {
        // Must run before the SDK rule so the SDK finds WorkManager already initialized.
        override fun before() = WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
    }

    /**
     * outerRule runs first, so WorkManager is set up before the SDK rule initializes the SDK.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(workManagerStart).around(sdk)

    /**
     * Lazy, so the component is read only when a helper needs it, after the rule has run.
     */
    private val workManager = Lazy<WorkManager> { sdk.component.workManager()!! }

    @After
    fun resetWorkManager() = WorkManagerTestInitHelper.closeWorkDatabase()

    /**
     * Gives a worker this test's WorkManager and rule; it must be called before the worker
     * schedules anything.
     */
    private fun <W : ModuleWorker> W.joined(): W = also { it.workManager = this@BackgroundWorkTest.workManager; it.sdk = this@BackgroundWorkTest.sdk }

    /**
     * Blocks until the flow reports the given state, skipping null infos.
     */
    private fun Flow<WorkInfo?>.awaitState(state: WorkInfo.State) = awaitSuspend { first { it?.state == state } }

    private fun uniqueWork(name: String) = workManager.get().getWorkInfosForUniqueWork(name).get()

    @Test
    fun scheduledWorkRunsTheModuleWorker() {
        // The SDK must hand out the app's WorkManager instance, the one the test helper
        // initialized.
        assertSame(WorkManager.getInstance(sdk.app), sdk.component.workManager())
        val worker = SyncWorker().joined()
        with(LiWorkerFactory) { worker.factory().initialize(worker) }

        worker.scheduleWork()

        worker.scheduled!!.awaitState(WorkInfo.State.SUCCEEDED)
        assertEquals(1, worker.runs.get())
    }

    @Test
    fun aRunBeforeItsFactoryIsRescheduledOnRegistration() {
        val worker = LateWorker().joined()
        worker.scheduleWork()
        // With no factory registered, the run cannot create its worker, so the work fails and
        // doWork never runs.
        worker.scheduled!!.awaitState(WorkInfo.State.FAILED)
        assertEquals(0, worker.runs.get())

        // Registering the factory reschedules the failed work, which then succeeds with exactly
        // one run.
        with(LiWorkerFactory) { worker.factory().initialize(worker) }

        worker.scheduled!!.awaitState(WorkInfo.State.SUCCEEDED)
        assertEquals(1, worker.runs.get())
    }

    @Test
    fun periodicWorkIsEnqueuedAndCancelled() {
        val worker = PeriodicWorker().joined()
        with(LiWorkerFactory) { worker.factory().initialize(worker) }

        worker.scheduleWork()
        val name = PeriodicWorker::class.java.name
        waitUntil { uniqueWork(name).singleOrNull()?.state == WorkInfo.State.ENQUEUED }
        // The unique work is named after the worker's class, and the request also carries that
        // name as a tag.
        assertTrue(uniqueWork(name).single().tags.contains(name))

        // shutdown cancels the worker's unique work.
        with(LiWorkerFactory) { worker.factory().shutdown(worker) }
        waitUntil { uniqueWork(name).single().state == WorkInfo.State.CANCELLED }
    }

    @Test
    fun aBuilderForAnotherWorkerIsRefused() {
        val handler = RecordingExceptionHandler()

        // The builder names OtherWorker instead of LinkedInAudienceNetworkWorker, so the helper
        // returns null, reports through the handler and enqueues nothing under the name.
        val flow = workManager.scheduleWork<SyncWorker>(
            OneTimeWorkRequest.Builder(OtherWorker::class.java),
            ExistingWorkPolicy.REPLACE,
            sdk.component.logcatLogger(),
            handler,
        )

        assertNull(flow)
        assertTrue(handler.reports.single().contains("must be of type 'LinkedInAudienceNetworkWorker'"))
        assertTrue(uniqueWork(SyncWorker::class.java.name).isEmpty())
    }

    /**
     * A worker class other than LinkedInAudienceNetworkWorker, used only to build the refused
     * request.
     */
    class OtherWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {
        override suspend fun doWork() = Result.success()
    }
}
