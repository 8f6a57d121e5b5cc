package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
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
import store.denco.assembler.feature.scrollToRow
import store.denco.assembler.feature.tap
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend

/**
 * Client stocktake: a client stocktake is opened from the inventory's tasks; a cell the client never used opens as
 * extra; a cell of its route is opened and a line counted.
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
        scanUrovo("DENCO:A-01-03")
        compose.waitForText("Мяч футбольный, размер 5")
        // Goods are counted with the line's stepper: a goods scan needs the scan classes of data/scan, whose
        // patterns are hidden in this build and class every code as a container.
        compose.tap("Мяч футбольный, размер 5")
        compose.tap(text(R.string.cst_scans_qty))
        compose.onNode(hasText(text(R.string.qty_increase)) and hasClickAction()).performClick()
        compose.tap(text(R.string.cst_step_done, 1))
        compose.waitForStub { StubBackend.start().log.any { it.startsWith("POST") && it.endsWith("stocktakes/cs-1/scans") } }
        assertTrue(StubBackend.start().log.any { it.endsWith("stocktakes/cs-1/cells/open") })
    }
}
