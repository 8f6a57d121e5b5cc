package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.appContext
import store.denco.assembler.assertNotShown
import store.denco.assembler.feature.openTile
import store.denco.assembler.feature.scrollToRow
import store.denco.assembler.feature.tap
import store.denco.assembler.feature.waitForCall
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend

/**
 * Client stocktake: a client stocktake is opened from the inventory's tasks; a cell the client never used opens as
 * extra; a box of the client's is found by its scan in the cell it lies in, and asked about as moved in another; a cell
 * of its route is opened and a line counted, loose and into the moved box, and the box alone is recounted.
 */
@RunWith(RobolectricTestRunner::class)
class ClientStocktakeTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun lineOfAnOpenedCellIsCounted() {
        compose.signIn()
        compose.openTile(R.string.inv_hub_subtitle)
        compose.tap(text(R.string.inv_tab_tasks))
        compose.tap(text(R.string.inv_tasks_client))
        compose.tap(text(R.string.inv_tasks_client_open))
        compose.waitForText("ИК-1")
        compose.waitForText("ИП Соколова А. В.")
        compose.tap(text(R.string.cst_continue, "ИК-1"))
        compose.tap(text(R.string.cst_help_ok))
        // A-01-04 never held the client's stock: it opens as extra, not as a cell emptied of it; so the route lists it.
        scanUrovo("DENCO:A-01-04")
        compose.waitForText(text(R.string.cst_extra_added))
        compose.assertNotShown(text(R.string.cst_hist_hint))
        compose.onNodeWithContentDescription(text(R.string.action_back)).performClick()
        compose.scrollToRow("A-01-04")
        compose.waitForText(text(R.string.cst_g_extra))
        // The client's stock at B-02-02 lies only in box BOX-0003 on its pallet PAL-0001: the route lists the cell with them.
        compose.scrollToRow("B-02-02")
        compose.waitForText(appContext.resources.getQuantityString(R.plurals.cst_c_pallets, 1, 1))
        scanUrovo("DENCO:B-02-02")
        compose.waitForText(text(R.string.cst_pal, "PAL-0001"))
        scanUrovo("BOX-0003")
        compose.waitForText(text(R.string.cst_v_box_sub, "B-02-02", 16))
        compose.onNodeWithContentDescription(text(R.string.action_back)).performClick()
        scanUrovo("DENCO:A-01-03")
        compose.waitForText("Мяч футбольный, размер 5")
        // Goods are counted with the line's stepper: a goods scan needs the scan classes of data/scan, whose
        // patterns are hidden in this build and class every code as a container.
        compose.tap("Мяч футбольный, размер 5")
        compose.tap(text(R.string.cst_scans_qty))
        compose.onNode(hasText(text(R.string.qty_increase)) and hasClickAction()).performClick()
        compose.tap(text(R.string.cst_step_done, 1))
        compose.waitForStub { StubBackend.start().log.any { it.startsWith("POST") && it.endsWith("stocktakes/cs-1/scans") } }
        scanUrovo("BOX-0003")
        compose.waitForText(text(R.string.cst_moved_body, "BOX-0003", "B-02-02", "A-01-03"))
        assertTrue(StubBackend.start().log.any { it.endsWith("stocktakes/cs-1/cells/open") })
        // Confirmed here, a unit counted into the box lists it in A-01-03 beside the loose one counted before.
        compose.tap(text(R.string.cst_moved_here))
        compose.tap("Мяч футбольный, размер 5")
        compose.tap(text(R.string.cst_scans_qty))
        compose.onNode(hasText(text(R.string.qty_increase)) and hasClickAction()).performClick()
        compose.tap(text(R.string.cst_step_done, 2))
        compose.waitForStub { StubBackend.start().log.count { it.startsWith("POST") && it.endsWith("stocktakes/cs-1/scans") } == 2 }
        compose.onNodeWithContentDescription(text(R.string.action_back)).performClick()
        scanUrovo("DENCO:A-01-03")
        compose.waitForText(text(R.string.cst_hu_from, "B-02-02"))
        compose.waitForText(text(R.string.cst_t_found, 1))
        compose.waitForText(text(R.string.cst_t_counted, 1, 12))
        // Recounting the box voids its unit alone: the loose one stays counted.
        scanUrovo("BOX-0003")
        compose.onNodeWithContentDescription(text(R.string.cst_more_deferred, 0)).performClick()
        compose.tap(text(R.string.cst_menu_box, "BOX-0003"))
        compose.tap(text(R.string.cst_rc_yes))
        compose.waitForCall("stocktakes/cs-1/cells/recount")
        compose.waitForText(text(R.string.cst_v_voided))
        compose.waitUntil(15_000) { compose.onAllNodesWithText("1").fetchSemanticsNodes().isNotEmpty() }
        compose.assertNotShown(text(R.string.cst_t_found, 1))
    }
}
