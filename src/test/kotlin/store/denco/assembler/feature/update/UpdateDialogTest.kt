package store.denco.assembler.feature.update

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.appContext
import store.denco.assembler.text
import store.denco.assembler.waitForText
import store.denco.stubs.StubData

/** Publishes version 165 ("2.1.161") in the stand-in, one above the app's own. */
internal fun publishNewerVersion() {
    StubData.table("returns_update").first().apply { this["version_code"] = JsonPrimitive(165); this["version_name"] = JsonPrimitive("2.1.161") }
}

/** Update dialog: when a newer version is published, the app offers it as it comes to the front. */
@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {

    /** Published before the app comes to the front (the stand-in is reseeded for every test). */
    @get:Rule(order = 0)
    val newer = object : ExternalResource() {
        override fun before() {
            publishNewerVersion()
        }
    }

    /** The app is device owner from its start in the test that names it (a managed device). */
    @get:Rule(order = 0)
    val owner = TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                if (description.methodName == "withoutInstallPermissionTheUpdateWaitsForInstall") {
                    shadowOf(appContext.getSystemService(DevicePolicyManager::class.java))
                        .setDeviceOwner(ComponentName(appContext, "Owner"))
                }
                base.evaluate()
            }
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun newerVersionIsOffered() {
        compose.waitForText(text(R.string.update_version_ready, "2.1.161"))
    }

    /**
     * A device owner installs the downloaded update at once, but without the unknown-sources permission the install
     * waits: the dialog offers it as downloaded, with its install button.
     */
    @Test
    fun withoutInstallPermissionTheUpdateWaitsForInstall() {
        compose.waitForText(text(R.string.update_version_ready, "2.1.161"))
        compose.waitForText(text(R.string.update_ready), 30_000)
        compose.waitForText(text(R.string.update_install))
    }
}
