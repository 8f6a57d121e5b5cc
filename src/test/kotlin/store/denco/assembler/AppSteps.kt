package store.denco.assembler

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import store.denco.assembler.data.scan.ScanBus

/** Seeded users of stubs/data/users.json. */
object Users {
    const val WORKER_PHONE = "+79990000001"
    const val WORKER_PASSWORD = "sklad123"
    const val WORKER_BADGE = "7f1c2a9e-4b3d-4c1a-9f00-000000000101"
    const val PACKER_PHONE = "+79990000002"
    const val PACKER_PASSWORD = "packer123"
    const val PACKER_BADGE = "7f1c2a9e-4b3d-4c1a-9f00-000000000102"
    const val DRIVER_BADGE = "7f1c2a9e-4b3d-4c1a-9f00-000000000103"
}

/** The hub's title (HomeScreen). */
const val HUB_TITLE = "DENCO WMS"

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** A text of the app's resources. */
fun text(id: Int, vararg args: Any): String = appContext.getString(id, *args)

/** Waits (real time: the stand-in backend answers on its own threads) until [text] is shown. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** A node that shows [label]: as text or, where a row reads as one node, in its description. */
fun showing(label: String) = hasText(label, substring = true) or hasContentDescription(label, substring = true)

/** Waits (real time) for the stand-ins' state to satisfy [check], running the app's main-thread work meanwhile. */
fun ComposeTestRule.waitForStub(check: () -> Boolean) = waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); check() }

/** Signs in on the Login screen's phone tab and waits for the hub. */
fun ComposeTestRule.signIn(phone: String = Users.WORKER_PHONE, password: String = Users.WORKER_PASSWORD) {
    onNodeWithText(text(R.string.login_mode_phone)).performClick()
    waitForIdle()
    val fields = onAllNodes(hasSetTextAction())
    fields[0].performTextInput(phone)
    fields[1].performTextInput(password)
    onNodeWithText(text(R.string.login_submit_action)).performClick()
    waitForText(HUB_TITLE)
}

/** Opens the shell's overflow menu and picks [item]. */
fun ComposeTestRule.menu(item: Int) {
    onNodeWithContentDescription(text(R.string.shell_menu_more)).performClick()
    onNodeWithText(text(item)).performClick()
    waitForIdle()
}

/**
 * Sends [code] as a Urovo scanner does: its decode broadcast. ScanBus is a process-wide object, so its
 * repeat filter and its queue of unheard scans are cleared first: a code from an earlier test must not
 * hide this one or open a screen here.
 */
fun scanUrovo(code: String) {
    ScanBus.resetForTest()
    appContext.sendBroadcast(Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", code))
    shadowOf(Looper.getMainLooper()).idle()
}

/** No node shows [text]. */
fun ComposeTestRule.assertNotShown(text: String) = onAllNodesWithText(text, substring = true).assertCountEquals(0)
