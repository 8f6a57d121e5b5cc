package store.denco.assembler.feature.picking.place

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToKey
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend
import store.denco.stubs.StubData
import store.denco.stubs.StubData.str

/**
 * Job 40: place contents — a scanned place opens with what lies there and what its orders still need. A box is
 * scanned: this build's scan classes (data/scan/ScanCodeKt.kt) have blank prefixes, so every code reads as a box.
 */
@RunWith(RobolectricTestRunner::class)
class PlaceContentsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val log get() = StubBackend.start().log

    /** Opens "what is in this place?" and scans box BOX-0002; waits for its row of [name]. */
    private fun openBox(name: String) {
        compose.signIn()
        compose.waitForText(text(R.string.hub_pick_place_title))
        compose.onAllNodesWithText(text(R.string.hub_pick_place_title)).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
        scanUrovo("BOX-0002")
        waitForRow(name)
    }

    /** A row may read as one node: its name is in the row's description. */
    private fun waitForRow(name: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(name, substring = true) or hasContentDescription(name, substring = true))
            .fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun scannedBoxShowsItsGoods() {
        openBox("Шарф зелёный")
        // The box's stock that no order asks for is listed too, below the lines to take, by its article.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("inv-10")
        waitForRow("ART-3001")
        assertTrue(log.any { it.contains("assembly/place-contents") })
    }

    /** An item without a barcode is taken with a tap: its stop is claimed, its order's line confirmed, the stop released. */
    @Test
    fun tappedItemIsTakenForItsOrder() {
        openBox("Брелок-открывалка")
        compose.onNode(hasContentDescription("Брелок-открывалка", substring = true)).performClick()
        compose.waitForStub { StubData.table("picking_lines").first { it.str("line_id") == "pl-6" }.str("pick_outcome") == "picked" }
        compose.waitForStub { log.any { it.contains("pick-list/stop-release") } }
        assertTrue(log.any { it.contains("pick-list/stop-claim") })
    }
}
