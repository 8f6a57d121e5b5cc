package store.denco.assembler.feature.picking.search

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.assertNotShown
import store.denco.assembler.menu
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.StubData
import store.denco.stubs.StubData.str

/**
 * Pick search ("is it there?"): the search opened from the pick list anchors the picker at the place scanned. (This
 * build's scan classes, data/scan/ScanCodeKt.kt, have blank prefixes: every code reads as a place, so a scanned item
 * anchors too and the item lookup is not reached from a scan.)
 */
@RunWith(RobolectricTestRunner::class)
class PickSearchTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Opens the whole warehouse's pick list at its first stop, the T-shirt's cell. */
    private fun openList() {
        compose.signIn()
        compose.waitForText(text(R.string.pick_scope_title))
        compose.onAllNodesWithText(text(R.string.pick_scope_title)).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForText("Футболка") // the card shows the name as head and tail
    }

    @Test
    fun scannedPlaceBecomesTheAnchor() {
        openList()
        compose.menu(R.string.pick_action_search)
        compose.waitForText(text(R.string.pick_search_idle_title))
        compose.assertNotShown(text(R.string.pick_search_place_carried))
        scanUrovo("DENCO:A-02-01")
        compose.waitForText(text(R.string.pick_search_place_carried))
        compose.waitForText("A-02-01")
    }

    /** "Not here" on a stop opens the search for its item; "nowhere" confirms the stop's lines as not found. */
    @Test
    fun nowhereConfirmsTheStopAsNotFound() {
        openList()
        compose.onAllNodesWithText(text(R.string.pick_action_not_here)).onFirst().performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithTag("pick_search_nowhere").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("pick_search_nowhere").apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForText(text(R.string.pick_search_nowhere_notice))
        compose.waitForStub {
            StubData.table("picking_lines").filter { it.str("sku_id") == "sku-p1" }.all { it.str("pick_outcome") == "not_found" }
        }
    }
}
