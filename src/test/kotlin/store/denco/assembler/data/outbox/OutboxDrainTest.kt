package store.denco.assembler.data.outbox

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.AssemblerApp
import store.denco.assembler.MainActivity
import store.denco.assembler.appContext
import store.denco.assembler.data.wms.ReturnGradeRequest
import store.denco.assembler.signIn
import store.denco.stubs.ShellStub
import store.denco.stubs.StubData
import store.denco.stubs.StubData.str

/**
 * Runs one [W] built by the worker factory the app hands WorkManager (AssemblerApp.workManagerConfiguration),
 * as WorkManager builds it for a run; its constraints are WorkManager's business and not run here.
 */
internal inline fun <reified W : CoroutineWorker> AssemblerApp.runWorker(): ListenableWorker.Result {
    val factory = workManagerConfiguration.workerFactory
    val params = WorkerParameters(
        UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run,
        Dispatchers.Default, WorkManagerTaskExecutor(Runnable::run), factory,
        { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") },
    )
    return runBlocking { (factory.createWorker(this@runWorker, W::class.java.name, params) as W).doWork() }
}

/** Job 52: an operation left in the outbox (queued while the backend was out of reach) is sent when the drain worker runs. */
@RunWith(RobolectricTestRunner::class)
class OutboxDrainTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val app get() = appContext as AssemblerApp

    @Test
    fun queuedOperationIsSentWhenTheWorkerRuns() {
        compose.signIn()
        runBlocking { app.outbox.enqueue("op-52", "op-52", ReturnGradeOp("r-1002", ReturnGradeRequest("good")), "Возврат r-1002") }

        assertEquals(ListenableWorker.Result.success(), app.runWorker<OutboxWorker>())
        assertEquals("stocked", StubData.table("returns_cards").first { it.str("id") == "r-1002" }.str("status"))
        assertEquals(0, runBlocking { app.outbox.count() })
    }

    /** Job 56: each drain run first uploads the crash log that the app's CrashLogger wrote, and marks it sent. */
    @Test
    fun crashLogIsUploadedWhenTheWorkerRuns() {
        val marker = "boom-${System.nanoTime()}"
        app.crashLogger.log("coroutine:scan", IllegalStateException(marker))

        app.runWorker<OutboxWorker>()

        assertTrue(ShellStub.crashReports.any { marker in it["stacktrace"].toString() })
        assertTrue(app.crashLogger.unsent().first.isEmpty())
    }
}
