package store.denco.assembler.feature.wms.inventory

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.openTile
import store.denco.assembler.feature.tap
import store.denco.assembler.feature.wms.hasStock
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend

/** The puzzle's barcode: B-02-01 records five of it. */
private const val PUZZLE = "4607001000099"

/** Spot inventory and stocktake hunt: a spot counted empty shows its shortages; searching one opens the stocktake hunt's task, counted at its place;
 * a count corrected after its answer was lost is a new count; a surplus hands found here only its excess. */
@RunWith(RobolectricTestRunner::class)
class InventoryTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Signs in, opens the inventory and scans cell [cell]: its count shows. */
    private fun openSpot(cell: String) {
        compose.signIn()
        compose.openTile(R.string.inv_hub_subtitle)
        compose.waitForText(text(R.string.inv_scan_title))
        scanUrovo("DENCO:$cell")
        compose.waitForText(text(R.string.inv_count_title))
    }

    /** Signs in, opens the inventory, scans cell [cell] and counts it as empty: the summary shows. */
    private fun countEmpty(cell: String) {
        openSpot(cell)
        compose.tap(text(R.string.inv_all_empty))
        compose.waitForText(text(R.string.inv_sum_title))
    }

    /** Scans [n] units of the puzzle: the first is looked up, the rest are counted from the cache at once. */
    private fun scanPuzzles(n: Int) {
        scanUrovo(PUZZLE)
        compose.waitForText(text(R.string.inv_last))
        repeat(n - 1) { scanUrovo(PUZZLE) }
    }

    @Test
    fun emptyCountShowsShortages() {
        countEmpty("A-02-02")
        compose.waitForText(text(R.string.inv_short))
        assertTrue(StubBackend.start().log.any { it.contains("stocktake-spots/") && it.endsWith("/counts") })
    }

    @Test
    fun searchingAShortageOpensTheHuntTaskThatIsCounted() {
        countEmpty("B-02-01")
        compose.tap(text(R.string.inv_search_more))
        compose.waitForText(text(R.string.hunt_task_title))
        compose.waitForText("B-02-02")
        // At the task's place: its label is scanned and nothing of the item is found there, as recorded.
        scanUrovo("DENCO:B-02-02")
        compose.waitForText(text(R.string.hunt_no_label))
        compose.tap(text(R.string.hunt_no_label))
        // A first count of 1 disagrees with the record and asks for a second.
        compose.onAllNodes(hasText("1") and hasClickAction()).onFirst().performClick()
        compose.tap(text(R.string.hunt_next))
        compose.waitForText(text(R.string.hunt_recount_hint, 2))
        compose.tap(text(R.string.hunt_empty_key))
        compose.tap(text(R.string.hunt_next))
        compose.waitForText(text(R.string.hunt_accepted_match))
        assertTrue(StubBackend.start().log.any { it.contains("stocktake-hunts/tasks/") && it.endsWith("/count") })
    }

    @Test
    fun aCountCorrectedAfterItsAnswerWasLostIsCountedAnew() {
        openSpot("B-02-01")
        scanPuzzles(1)
        // The count of one is taken, but its answer is lost on the way.
        StubBackend.start().lost = "/counts"
        compose.tap(text(R.string.inv_done))
        compose.waitForText(text(R.string.inv_banner_fail))
        StubBackend.start().lost = null
        // The other four are found: the five now sent are a new count, and match the record.
        repeat(4) { scanUrovo(PUZZLE) }
        compose.tap(text(R.string.inv_done))
        compose.waitForText(text(R.string.inv_all_ok))
    }

    @Test
    fun surplusOverRecordedStockSendsOnlyTheExcessToFoundHere() {
        openSpot("B-02-01")
        scanPuzzles(6)
        compose.tap(text(R.string.inv_done))
        compose.waitForText(text(R.string.fh_all_surplus, 1))
        // One over the five recorded: found here takes that one, and the cell holds the six counted.
        compose.tap(text(R.string.fh_all_surplus, 1))
        compose.waitForStub { hasStock("sku-9", 6, "loc-10") }
    }
}
