package store.denco.assembler.feature.picking.place

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.calls
import store.denco.assembler.feature.waitForCall
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.scanUrovo
import store.denco.assembler.showing
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.stubs.StubData
import store.denco.stubs.StubData.str

/**
 * Place contents: a scanned place opens with what lies there and what its orders still need. A box is
 * scanned: this build's scan classes (data/scan/ScanCodeKt.kt) have blank prefixes, so every code reads as a box.
 */
@RunWith(RobolectricTestRunner::class)
class PlaceContentsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Opens "what is in this place?" and scans box BOX-0002; waits for its row of [name]. */
    private fun openBox(name: String) {
        compose.signIn()
        compose.tap(text(R.string.hub_pick_place_title))
        scanUrovo("BOX-0002")
        waitForRow(name)
    }

    private fun waitForRow(name: String) = compose.waitUntil(15_000) { compose.onAllNodes(showing(name)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun scannedBoxShowsItsGoods() {
        openBox("Шарф зелёный")
        // The box's stock that no order asks for is listed too, below the lines to take, by its article.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("inv-10")
        waitForRow("ART-3001")
        assertTrue(calls("assembly/place-contents") > 0)
    }

    /** An item without a barcode is taken with a tap: its stop is claimed, its order's line confirmed, the stop released. */
    @Test
    fun tappedItemIsTakenForItsOrder() {
        openBox("Брелок-открывалка")
        compose.onNode(hasContentDescription("Брелок-открывалка", substring = true)).performClick()
        compose.waitForStub { StubData.table("picking_lines").first { it.str("line_id") == "pl-6" }.str("pick_outcome") == "picked" }
        compose.waitForCall("pick-list/stop-release")
        assertTrue(calls("pick-list/stop-claim") > 0)
    }
}
