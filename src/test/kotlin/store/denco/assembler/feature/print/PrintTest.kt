/*
 * Drives one flow on MainActivity: sign in, send printing to the printer stub, scan the mug on the
 * scan home so order OZ-5002 opens claimed, then print its label from the reprint button. It then
 * goes back to the order and cancels the assembly. Call counts are read just before the back and
 * cancel clicks so each wait counts only calls made after that click.
 */
package store.denco.assembler.feature.print

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.*
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Print order label: from an open order, the print screen sends its label's ZPL to the printer. */
@RunWith(RobolectricTestRunner::class)
class PrintTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun printsTheOrderLabel() {
        compose.signIn()
        // Set before the order opens, so the print made later goes through the stub.
        compose.usePrinterStub()
        compose.openScanHome()
        scanUrovo(Seller.MUG)
        compose.waitForText(text(R.string.assembly_in_progress))
        compose.waitForText("OZ-5002")
        compose.onNodeWithContentDescription(text(R.string.assembly_reprint)).performClick()
        compose.waitForText(text(R.string.print_screen_order_field))
        // The title text may sit on more than one node, so the match is narrowed to the clickable
        // one.
        compose.onNode(hasText(text(R.string.print_screen_title)) and hasClickAction()).performClick()
        compose.waitForPrint("OZ-5002")
        // Back to the order (it reloads and resumes its claim), and the claim released.
        val loads = calls("/assembly/getActive")
        compose.onNodeWithContentDescription(text(R.string.action_back)).performClick()
        // loads is the getActive count from before the back click, so calls made when the order
        // first opened don't end this wait.
        compose.waitForCall("/assembly/getActive", loads)
        compose.waitUntil(15_000) {
            compose.onAllNodesWithContentDescription(text(R.string.cancel_assembly)).fetchSemanticsNodes().isNotEmpty()
        }
        // The same before-and-after count, this time for the cancel request.
        val cancels = calls("/assembly/cancelById")
        compose.onNodeWithContentDescription(text(R.string.cancel_assembly)).performClick()
        compose.tap(text(R.string.cancel_assembly_confirm))
        compose.waitForCall("/assembly/cancelById", cancels)
    }
}
