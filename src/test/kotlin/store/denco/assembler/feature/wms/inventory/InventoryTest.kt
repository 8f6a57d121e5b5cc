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
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend

/** Spot inventory and stocktake hunt: a spot counted empty shows its shortages; searching one opens the stocktake hunt's task, counted at its place. */
@RunWith(RobolectricTestRunner::class)
class InventoryTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Signs in, opens the inventory, scans cell [cell] and counts it as empty: the summary shows. */
    private fun countEmpty(cell: String) {
        compose.signIn()
        compose.openTile(R.string.inv_hub_subtitle)
        compose.waitForText(text(R.string.inv_scan_title))
        scanUrovo("DENCO:$cell")
        compose.waitForText(text(R.string.inv_count_title))
        compose.tap(text(R.string.inv_all_empty))
        compose.waitForText(text(R.string.inv_sum_title))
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
}
