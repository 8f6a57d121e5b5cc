/*
 * Starts (or reseeds) the stand-ins before Robolectric creates the app in each test (and in the start): the HTTPS backend,
 * the printer listener, the AndroidKeyStore provider and the camera. Registered for Robolectric's ServiceLoader in
 * src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
package store.denco.stubs

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

class StubsPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        KeystoreStub.install()
        CameraStub.install()
        PrinterStub.start()
        StubBackend.fresh()
    }
}
