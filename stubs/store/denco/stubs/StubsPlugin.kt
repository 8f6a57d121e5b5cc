/*
 * Starts (or reseeds) the stand-ins before Robolectric creates the app in each test (and in the start): the HTTPS backend,
 * the printer listener, the AndroidKeyStore provider, the camera and the device's network. Registered for Robolectric's
 * ServiceLoader in src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
package store.denco.stubs

import androidx.work.impl.WorkManagerImpl
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/** The JVM's own handler of uncaught exceptions, before any app chained its crash net in front of it. */
private val processHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

class StubsPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        KeystoreStub.install()
        CameraStub.install()
        PrinterStub.start()
        StubBackend.fresh()
        NetworkStub.start()
        // Each start is a new process, as on a device, though the tests share one JVM: WorkManager's process-wide
        // instance is dropped, so this app sets up its own (with its own worker factory) and runs its work, and the crash
        // nets that earlier apps chained are dropped too.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        Thread.setDefaultUncaughtExceptionHandler(processHandler)
    }
}
