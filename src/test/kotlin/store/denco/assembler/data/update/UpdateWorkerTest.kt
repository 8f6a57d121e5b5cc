package store.denco.assembler.data.update

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.os.Process
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import store.denco.assembler.AssemblerApp
import store.denco.assembler.appContext
import store.denco.assembler.data.outbox.runWorker
import store.denco.assembler.feature.update.ApkInstaller
import store.denco.assembler.feature.update.publishNewerVersion

/**
 * Background OTA: the periodic update check that the app schedules at its start finds a newer published version,
 * downloads and stages its APK and, when the app is device owner and out of sight, installs it silently.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateWorkerTest {

    private val app get() = appContext as AssemblerApp
    private val staged get() = File(app.cacheDir, "update_165.apk")

    @Before
    fun publishNewer() {
        publishNewerVersion()
    }

    private fun deviceOwner() = shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setDeviceOwner(ComponentName(app, "Owner"))

    /** How visible the app's process is (the safe-moment gate reads it). */
    private fun shown(importance: Int) = shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
        RunningAppProcessInfo().also { it.pid = Process.myPid(); it.processName = app.packageName; it.importance = importance },
    ))

    @Test
    fun newerVersionIsStagedAndInstalledSilently() {
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(UpdateWorker::class.java.name).get().isNotEmpty())
        deviceOwner()
        shown(RunningAppProcessInfo.IMPORTANCE_CACHED)

        assertEquals(ListenableWorker.Result.success(), app.runWorker<UpdateWorker>())
        assertTrue(staged.isFile)
        // The committed session reports to InstallStatusReceiver.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == ApkInstaller.ACTION_INSTALL_STATUS })
    }

    /** Without device owner, or while a screen of the app is shown, the APK only stays staged. */
    @Test
    fun noInstallWithoutDeviceOwnerNorWhileShown() {
        shown(RunningAppProcessInfo.IMPORTANCE_CACHED)
        assertEquals(ListenableWorker.Result.success(), app.runWorker<UpdateWorker>())
        deviceOwner()
        shown(RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        assertEquals(ListenableWorker.Result.success(), app.runWorker<UpdateWorker>())

        assertTrue(staged.isFile)
        assertTrue(app.packageManager.packageInstaller.allSessions.isEmpty())
    }
}
