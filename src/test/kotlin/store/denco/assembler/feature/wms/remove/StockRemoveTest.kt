package store.denco.assembler.feature.wms.remove

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.openTile
import store.denco.assembler.feature.press
import store.denco.assembler.feature.scrollToRow
import store.denco.assembler.feature.wms.hasStock
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend

/**
 * Remove stock from a cell: from the hub tile, a scanned cell's item with nothing free (all of it reserved) asks before
 * it is taken, and taken from the reserve it is not written off but moves to another cell with its reserve; another
 * item is taken and written off with a reason.
 */
@RunWith(RobolectricTestRunner::class)
class StockRemoveTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun takenItemIsWrittenOff() {
        compose.signIn()
        compose.openTile(R.string.stock_remove_subtitle)
        scanUrovo("A-01-01")
        compose.waitForText("ART-2001")
        // TSH-RED-M: 3 on hand, 3 reserved.
        compose.scrollToRow("TSH-RED-M")
        compose.press("TSH-RED-M")
        compose.press(text(R.string.remove_take_n, 3))
        compose.waitForText(text(R.string.remove_reserved_prompt))
        // Taken from the reserve, it still isn't written off: the reserve stays on the shelf.
        compose.press(text(R.string.remove_take_reserved))
        compose.press(text(R.string.remove_write_off))
        compose.press(text(R.string.remove_reason_damage))
        // The backend refuses it; the refusal is shown and the item stays in hand until it is put back.
        compose.waitForText("Товар в резерве: свободно 0")
        compose.press(text(R.string.remove_return))
        compose.waitForText(text(R.string.remove_take_all))
        assertTrue(hasStock("sku-p1", 3, locationId = "loc-2"))
        compose.scrollToRow("ART-2002")
        compose.press("ART-2002")
        compose.press(text(R.string.remove_take_n, 10))
        compose.press(text(R.string.remove_write_off))
        compose.press(text(R.string.remove_reason_damage))
        compose.waitForStub { hasStock("sku-4", 0, locationId = "loc-2") }
        assertTrue(hasStock("sku-3", 24, locationId = "loc-2"))
        // Taken from the reserve and put in A-01-03, the unit takes its reserve along: 2 stay reserved here, 1 there.
        compose.scrollToRow("TSH-RED-M")
        compose.press("TSH-RED-M")
        compose.press(text(R.string.remove_take_n, 3))
        compose.press(text(R.string.remove_take_reserved))
        scanUrovo("A-01-03")
        val reserved = text(R.string.remove_reserved_badge)
        compose.waitUntil(15_000) { runCatching { compose.scrollToRow("$reserved · 2") }.isSuccess }
        scanUrovo("A-01-03")
        compose.waitUntil(15_000) { runCatching { compose.scrollToRow("$reserved · 1") }.isSuccess }
    }

    /** A newly scanned cell whose items cannot be read lists none of the previous cell's items. */
    @Test
    fun unreadCellListsNoItemsOfThePreviousOne() {
        compose.signIn()
        compose.openTile(R.string.stock_remove_subtitle)
        scanUrovo("A-01-01")
        compose.waitForText("ART-2001")
        StubBackend.start().outage = "/inventory/placements"
        scanUrovo("A-01-03")
        compose.waitForText(text(R.string.error_service_unavailable))
        assertTrue(compose.onAllNodesWithText("ART-2001", substring = true).fetchSemanticsNodes().isEmpty())
    }
}
