package store.denco.assembler.feature.picking

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.picking.component.PICK_QTY_CAPSULE_TAG
import store.denco.assembler.feature.picking.component.PICK_TARGET_STRIP_TAG
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend
import store.denco.stubs.StubData
import store.denco.stubs.StubData.str

/** Pick list walk, and pick summary / handoff: the summary with the hand-off to the packers. */
@RunWith(RobolectricTestRunner::class)
class PickingTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val lines get() = StubData.table("picking_lines")

    /** Opens the whole warehouse's list; its first stop is the T-shirt's. */
    private fun openList() {
        // A closed stop is confirmed after the return window; the test does not wait it out.
        PickingViewModel.returnWindowMs = 0
        compose.signIn()
        compose.waitForText(text(R.string.pick_scope_title))
        compose.onAllNodesWithText(text(R.string.pick_scope_title)).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForText("Футболка") // the card shows the name as head and tail
    }

    /** Opens the list and scans the first stop (the T-shirt's cell: two orders' lines, three units) closed. */
    private fun pickFirstStop() {
        openList()
        repeat(3) {
            scanUrovo("4600000000011")
            compose.waitForIdle()
        }
        compose.waitForStub { lines.first { it.str("line_id") == "pl-2" }.str("pick_outcome") != null }
    }

    @Test
    fun scansCloseTheStopAndItsConfirmReachesTheBackend() {
        pickFirstStop()
        // The backend logs a request once it has handled it, so the log is awaited, not read the moment the state shows it.
        compose.waitForStub { StubBackend.start().log.any { it.contains("pick-list/lines/pl-1/confirm") } }
        assertEquals(listOf("picked", "picked"), lines.filter { it.str("sku_id") == "sku-p1" }.map { it.str("pick_outcome") })
    }

    /** The socks come in packs of two: answered "×1" on the first scan, the next scan takes one more unit, not a pack. */
    @Test
    fun packAnsweredWithOneUnitCountsSingleUnitsAfter() {
        openList()
        scanUrovo("4600000000035")
        compose.waitForText("×1")
        compose.onNodeWithText("×1").performClick()
        compose.waitForIdle()
        scanUrovo("4600000000035")
        // The active card's quantity capsule counts the units taken: 2 of the 3, not 1 + a replayed pack of 2.
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasText("2") and hasParent(hasTestTag(PICK_QTY_CAPSULE_TAG)), useUnmergedTree = true)
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** The list is left with one of the T-shirt's three units scanned: the stop goes out as a partial pick. */
    @Test
    fun leavingTheListSendsAHalfScannedStop() {
        openList()
        scanUrovo("4600000000011")
        compose.waitForIdle()
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText(text(R.string.pick_flow_cart_not_delivered_leave)).performClick()
        compose.waitForStub { lines.first { it.str("line_id") == "pl-1" }.str("pick_outcome") != null }
    }

    /** The cup's cell asks for a place scan: scanned before anything is taken, the board marks the place accepted. */
    @Test
    fun scannedPlaceIsAcceptedOnTheBoard() {
        openList()
        // A stop in the queue shows its article (CUP-WHT) and its cell, not the name.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("CUP"))
        compose.onNodeWithText("CUP").performClick()
        compose.waitForIdle()
        scanUrovo("A-01-02")
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasText(text(R.string.pick_accept_ok_short)) and hasAnyAncestor(hasTestTag(PICK_TARGET_STRIP_TAG)), useUnmergedTree = true)
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun carryHandsThePickedLinesOffAndOpensTheSummary() {
        pickFirstStop()
        compose.onAllNodesWithText(text(R.string.pick_carry_action), substring = true).onFirst().performClick()
        compose.onNodeWithTag("pick_handoff_confirm").performClick()
        compose.waitForText(text(R.string.pick_summary_title_walk))
        // The cup's line of WB-1001 was not picked: that order is deferred, so only WB-1002's T-shirt shows as handed.
        compose.waitForText(text(R.string.pick_summary_positions_units, 1, text(R.string.pick_summary_word_item_one), 1))
    }
}
