package store.denco.assembler.feature.update

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlinx.serialization.json.JsonPrimitive
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.text
import store.denco.assembler.waitForText
import store.denco.stubs.StubData

/** Job 54: when a newer version is published, the app offers it as it comes to the front. */
@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun newerVersionIsOffered() {
        compose.waitForText(text(R.string.update_version_ready, "2.1.161"))
    }

    companion object {
        private fun publish(code: Int, name: String) = StubData.table("returns_update").first().let {
            it["version_code"] = JsonPrimitive(code)
            it["version_name"] = JsonPrimitive(name)
        }

        @BeforeClass @JvmStatic
        fun publishNewer() = publish(165, "2.1.161")

        @AfterClass @JvmStatic
        fun unpublish() = publish(164, "2.1.160")
    }
}
