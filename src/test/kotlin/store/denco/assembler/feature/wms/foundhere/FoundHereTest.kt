package store.denco.assembler.feature.wms.foundhere

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.assertNotShown
import store.denco.assembler.feature.openTile
import store.denco.assembler.feature.press
import store.denco.assembler.feature.tap
import store.denco.assembler.feature.wms.hasStock
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend

/**
 * Found here, confirm found sources and the found-elsewhere overlay: an item found at a place moves there from where it
 * was recorded; its sources are then confirmed or skipped; a second find of it elsewhere comes back "found elsewhere"
 * (moved there when it is the first find's units, else refused). The spot inventory hands its surplus over (its count
 * takes the item's barcode; found here's own item scan needs the scan classes of data/scan, whose patterns are hidden
 * in this build and class every code as a container).
 */
@RunWith(RobolectricTestRunner::class)
class FoundHereTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** On the inventory's scan screen: counts [items] (barcode to name) at [cell] and sends the surplus to found here. */
    private fun surplus(cell: String, vararg items: Pair<String, String>) {
        compose.waitForText(text(R.string.inv_scan_title))
        scanUrovo("DENCO:$cell")
        compose.waitForText(text(R.string.inv_count_title))
        for ((code, name) in items) { scanUrovo(code); compose.waitForText(name) }
        compose.tap(text(R.string.inv_done))
        compose.waitForText(text(R.string.inv_sum_title))
        compose.tap(text(R.string.fh_all_surplus, items.size))
    }

    /**
     * Back from found here's result (or, [refused], from its refusal, by its back arrow) to the inventory's scan
     * screen, once the summary is re-read (the moved surplus matches).
     */
    private fun backToInventory(refused: Boolean = false) {
        if (refused) {
            compose.press(text(R.string.inv_ok))
            compose.onNodeWithContentDescription(text(R.string.action_back)).performClick()
        } else compose.press(text(R.string.fh_back_inv))
        compose.waitForText(text(R.string.inv_all_ok))
        compose.onNodeWithContentDescription(text(R.string.action_back)).performClick()
        compose.waitForText(text(R.string.inv_scan_title))
    }

    private fun openInventory() {
        compose.signIn()
        compose.openTile(R.string.inv_hub_subtitle)
    }

    @Test
    fun surplusFoundHereMovesFromItsRecordedCell() {
        openInventory()
        surplus("A-02-03", "4607001000044" to "Набор чайных ложек")
        compose.waitForText(text(R.string.hunt_int_moved, 1))
    }

    @Test
    fun surplusSentInAnOutageWaitsInTheOutbox() {
        openInventory()
        // Found here's send is answered 503: the outbox keeps the op for a later send, so it shows as waiting.
        StubBackend.start().outage = "inventory/found-here"
        surplus("A-02-03", "4607001000044" to "Набор чайных ложек")
        compose.waitForText(text(R.string.fh_wait_body))
        compose.assertNotShown(text(R.string.fh_banner_fail))
    }

    @Test
    fun oneSourceIsConfirmedAndOneSkipped() {
        openInventory()
        surplus("A-02-03", "4607001000044" to "Набор чайных ложек", "4607001000068" to "Простыня на резинке")
        backToInventory()
        compose.tap(text(R.string.inv_tab_tasks))
        compose.press(text(R.string.inv_tasks_open))
        // One source a place, in the order found: the spoons came from A-01-01, the sheet from A-02-01.
        compose.waitForText("A-02-01")
        compose.press(text(R.string.fh_cq_skip), 1)
        scanUrovo("A-01-01")
        compose.waitForText(text(R.string.fh_cq_pos, 1, 2))
        scanUrovo("4607001000044")
        compose.press(text(R.string.inv_done))
        // The spoon still at its source was a wrong move and goes back there; the skipped sheet stays where found.
        compose.waitForStub { hasStock("sku-4", 10, "loc-2") && hasStock("sku-4", 0, "loc-8") }
        compose.waitForStub { StubBackend.start().log.count { it.endsWith("/confirm") } == 2 }
        assertTrue(hasStock("sku-6", 14, "loc-6") && hasStock("sku-6", 1, "loc-8"))
    }

    @Test
    fun secondFindElsewhereMovesTheCarriedUnitsOrOpensFoundHere() {
        openInventory()
        surplus("A-02-03", "4607001000044" to "Набор чайных ложек")
        backToInventory()
        // The first find is unchecked: the same one spoon found at another cell was carried there, and moves with it.
        surplus("A-02-04", "4607001000044" to "Набор чайных ложек")
        compose.waitForText(text(R.string.fh_else_moved_title))
        compose.waitForText(text(R.string.fh_src, 1, "A-02-03"))
        assertTrue(hasStock("sku-4", 1, "loc-9") && hasStock("sku-4", 0, "loc-8"))
        // The sheet closed, found here shows its find refused (the units moved instead).
        compose.press(text(R.string.action_close))
        backToInventory(refused = true)
        // Two spoons found at a third cell are more than the find listed, and come back from the outbox as found
        // elsewhere: nothing moves, and the sheet opens found here.
        surplus("A-01-04", "4607001000044" to "Набор чайных ложек", "4607001000044" to "Набор чайных ложек")
        compose.waitForText(text(R.string.fh_else_title))
        assertTrue(!hasStock("sku-4", 2, "loc-5") && hasStock("sku-4", 1, "loc-9"))
        compose.press(text(R.string.fh_title))
        compose.waitForText(text(R.string.fh_recent_empty))
        compose.assertNotShown(text(R.string.fh_else_title))
    }
}
