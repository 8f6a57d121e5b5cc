package store.denco.assembler.feature.workbench

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import store.denco.assembler.MainActivity
import store.denco.assembler.feature.*
import store.denco.assembler.R
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Workbench (tablet): on a wide screen the order list and the assembly stand side by side. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class WorkbenchTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun selectingAnOrderShowsItsLines() {
        compose.signIn()
        compose.openScanHome()
        compose.toolbarIcon(0)
        compose.waitForText("WB-5005")
        compose.tap("WB-5005")
        // The shipped order can't be claimed: its lines show with the server's refusal.
        compose.waitForText("Футболка хлопковая, M")
        compose.waitForText("Заказ уже отгружен")
    }

    /** Our order is claimed and marked collected, then packed, printed and shipped from the detail pane. */
    @Test
    fun orderIsPackedPrintedAndShipped() {
        compose.signIn()
        compose.usePrinterStub()
        compose.openScanHome()
        compose.toolbarIcon(0)
        compose.waitForText("WB-5006")
        compose.tap("WB-5006")
        compose.waitForCall("/assembly/create")
        // The claim is in once the position cards are enabled: marking all before that marks nothing.
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasText("Ежедневник A5, синий") and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription(text(R.string.assembly_mark_all_assembled)).performClick()
        compose.press(text(R.string.assembly_packing_step_action))
        compose.press(text(R.string.print_labels_action))
        compose.waitForPrint("WB-5006")
        compose.press(text(R.string.print_verdict_confirm))
        compose.press(text(R.string.assembly_finish_and_ship_action))
        compose.waitForCall("/assembly/close")
    }
}
