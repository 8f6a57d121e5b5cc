/*
 * Checks that an uncaught exception on a worker thread is captured by the app's crash logger and
 * reaches the crash endpoint exactly once. A CrashUploader is built by hand over the app's logger
 * and an API from NetworkModule. Two flushes are run, and the ShellStub's received reports are
 * counted for a marker unique to this run.
 */
package store.denco.assembler.core

import androidx.test.core.app.ApplicationProvider
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.AssemblerApp
import store.denco.assembler.data.crash.CrashUploader
import store.denco.assembler.data.net.NetworkModule
import store.denco.stubs.ShellStub

/** Crash capture/upload: an uncaught exception is written by the app's crash net and uploaded once. */
@RunWith(RobolectricTestRunner::class)
class CrashCaptureTest {

    @Test
    fun uncaughtCrashIsLoggedAndUploadedOnce() {
        val app = ApplicationProvider.getApplicationContext<AssemblerApp>()
        val marker = "boom-${System.nanoTime()}"
        // join returns only after the thread has died, which means after the uncaught handler has
        // run. The log entry therefore exists before the upload.
        thread(name = "scanner-worker") { throw IllegalStateException(marker) }.join()

        val api = NetworkModule.provideCrashApi(NetworkModule.provideWmsRetrofit(OkHttpClient(), NetworkModule.provideJson()))
        val uploader = CrashUploader(app.crashLogger, api)
        runBlocking { uploader.flush() }
        // The second flush must not resend the entry. Only if the first flush marked it sent does
        // the count below stay at 1.
        runBlocking { uploader.flush() }

        // Other reports may already sit in ShellStub's list, so only those whose stacktrace
        // carries this run's marker are counted.
        val sent = ShellStub.crashReports.filter { marker in it["stacktrace"].toString() }
        assertEquals(1, sent.size)
        // The tag names the thread the exception was thrown on.
        assertTrue(sent.single()["tag"].toString().contains("uncaught:scanner-worker"))
    }
}
