package store.denco.assembler.data.outbox

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.AssemblerApp
import store.denco.assembler.MainActivity
import store.denco.assembler.appContext
import store.denco.assembler.R
import store.denco.assembler.feature.wms.returns.gradeTwoReturnsInAnOutage
import store.denco.assembler.feature.wms.returns.waitForRow
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.NetworkStub
import store.denco.stubs.ShellStub
import store.denco.stubs.StubBackend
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

/** Background drain: operations queued while the link was down are sent by the app itself when the link comes back. */
@RunWith(RobolectricTestRunner::class)
class OutboxDrainTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val app get() = appContext as AssemblerApp

    @Test
    fun queuedOperationsAreSentWhenTheLinkComesBack() {
        compose.signIn()
        NetworkStub.down()
        compose.gradeTwoReturnsInAnOutage()
        // The backend answers again, but with the link down the drain waits.
        StubBackend.start().outage = null
        compose.waitForText(text(R.string.home_unsent, 2))
        NetworkStub.up()
        compose.waitForRow("returns_cards", "r-1001") { it.str("status") == "stocked" }
        compose.waitForRow("returns_cards", "r-1002") { it.str("status") == "stocked" }
        compose.waitUntil(15_000) { runBlocking { app.outbox.count() } == 0 }
    }

    /** Crash capture/upload: the drain run when the link comes back first uploads the crash log that the app's CrashLogger wrote, and marks it sent. */
    @Test
    fun crashLogIsUploadedWhenTheLinkComesBack() {
        // The drain that the network's first report started has run, so no run reads the log while it is written.
        val drains = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("denco-wms-outbox").get() }
        compose.waitForStub { drains().let { it.isNotEmpty() && it.all { w -> w.state.isFinished } } }
        val marker = "boom-${System.nanoTime()}"
        app.crashLogger.log("coroutine:scan", IllegalStateException(marker))

        NetworkStub.down()
        NetworkStub.up()

        // Other entries may come in meanwhile (the process's crash net logs what any thread throws): the marker's is sent.
        compose.waitForStub { ShellStub.crashReports.any { marker in it["stacktrace"].toString() } && app.crashLogger.unsent().first.none { marker in it.trace } }
    }
}
