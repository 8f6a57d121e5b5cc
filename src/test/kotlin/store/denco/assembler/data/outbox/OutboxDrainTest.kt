package store.denco.assembler.data.outbox

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.AssemblerApp
import store.denco.assembler.MainActivity
import store.denco.assembler.appContext
import store.denco.assembler.data.wms.ReturnGradeRequest
import store.denco.assembler.signIn
import store.denco.stubs.StubData
import store.denco.stubs.StubData.str

/**
 * Job 52: an operation left in the outbox (queued while the backend was out of reach) is sent when the drain
 * worker runs. The worker is built by the app's own Hilt worker factory, as WorkManager builds it; its network
 * constraint is WorkManager's business and not run here.
 */
@RunWith(RobolectricTestRunner::class)
class OutboxDrainTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun queuedOperationIsSentWhenTheWorkerRuns() {
        compose.signIn()
        val app = appContext as AssemblerApp
        runBlocking { app.outbox.enqueue("op-52", "op-52", ReturnGradeOp("r-1002", ReturnGradeRequest("good")), "Возврат r-1002") }
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run,
            Dispatchers.Default, WorkManagerTaskExecutor(Runnable::run), app.workerFactory,
            { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") },
        )
        val worker = app.workerFactory.createWorker(app, OutboxWorker::class.java.name, params) as OutboxWorker

        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        assertEquals("stocked", StubData.table("returns_cards").first { it.str("id") == "r-1002" }.str("status"))
        assertEquals(0, runBlocking { app.outbox.count() })
    }
}
