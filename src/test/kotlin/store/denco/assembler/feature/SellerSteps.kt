package store.denco.assembler.feature

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import store.denco.assembler.HUB_TITLE
import store.denco.assembler.R
import store.denco.assembler.menu
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.PrinterStub
import store.denco.stubs.StubBackend

/** Seeded barcodes and codes of stubs/data/seller_*.json. */
object Seller {
    const val MUG = "4601234567890"          // OZ-5002 and YM-5004
    const val PENCIL_CASE = "4601234567920"  // WB-5001 only
    const val NOTEBOOK = "4601234567937"     // WB-5006 only, with the bookmark
    const val BOOKMARK = "4601234567944"     // WB-5006 only, with the notebook
    const val SHOE_CODE = "010460123456790621SHOE0001\u001D93abcd"
    const val TEE_CODE = "010460123456791321TEE0000009\u001D93abcd"
}

/** Points the label printer at the printer stand-in on the Settings screen, then returns to the hub. */
fun ComposeTestRule.usePrinterStub() {
    menu(R.string.shell_menu_settings)
    waitForText(text(R.string.settings_save_printer_ip))
    val ip = onNode(hasSetTextAction())
    ip.performTextClearance()
    ip.performTextInput("127.0.0.1")
    onNodeWithText(text(R.string.settings_save_printer_ip)).performClick()
    waitForText(text(R.string.settings_save_success))
    onNodeWithContentDescription(text(R.string.action_back)).performClick()
    waitForText(HUB_TITLE)
}

/** Scrolls the screen's list to the row that shows [label]. */
fun ComposeTestRule.scrollToRow(label: String) {
    onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(label, substring = true))
}

/** Opens a hub tile by its subtitle. */
fun ComposeTestRule.openTile(subtitle: Int) {
    onNodeWithText(text(subtitle)).performScrollTo().performClick()
    waitForIdle()
}

/** Opens the scan-first home (its tile) and waits for the scan prompt. */
fun ComposeTestRule.openScanHome() {
    openTile(R.string.nav_seller_scan_home_subtitle)
    waitForText(text(R.string.scanhome_idle_description))
}

/** Clicks the button or card that shows [label]. */
fun ComposeTestRule.tap(label: String) {
    val node = onNode(hasText(label, substring = true) and hasClickAction())
    // Buttons outside a scrolling container (top bar, dialogs) have nothing to scroll.
    runCatching { node.performScrollTo() }
    node.performClick()
    waitForIdle()
}

/** Waits for [label], then clicks the [index]th clickable node that shows exactly that text. */
fun ComposeTestRule.press(label: String, index: Int = 0) {
    waitForText(label)
    onAllNodes(hasText(label) and hasClickAction())[index].performClick()
    waitForIdle()
}

/** The scan-first home's icon-only toolbar buttons: 0 = all orders, 1 = supplies. */
fun ComposeTestRule.toolbarIcon(index: Int) {
    val unlabeled = SemanticsMatcher("unlabeled") { node ->
        val c = node.config
        SemanticsProperties.Text !in c && SemanticsProperties.ContentDescription !in c &&
            SemanticsProperties.EditableText !in c
    }
    onAllNodes(hasClickAction() and unlabeled)[index].performClick()
    waitForIdle()
}

/** How many requests whose "METHOD host/path" ends with [path] the stand-in backend has seen. */
fun calls(path: String): Int = StubBackend.start().log.count { it.endsWith(path) }


/** Waits until the stand-in backend has seen more than [before] requests ending with [path]. */
fun ComposeTestRule.waitForCall(path: String, before: Int = 0) = waitForStub { calls(path) > before }

/** Waits until the printer stand-in has received a job that contains [text]. */
fun ComposeTestRule.waitForPrint(text: String) = waitForStub { PrinterStub.jobs.any { text in it } }
