package store.denco.assembler.feature.wms.remove

import androidx.compose.ui.test.junit4.createAndroidComposeRule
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

/** Job 30: from the hub tile, one item of a scanned cell is taken and written off with a reason. */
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
        compose.scrollToRow("ART-2002")
        compose.press("ART-2002")
        compose.press(text(R.string.remove_take_n, 10))
        compose.press(text(R.string.remove_write_off))
        compose.press(text(R.string.remove_reason_damage))
        compose.waitForStub { hasStock("sku-4", 0, locationId = "loc-2") }
        assertTrue(hasStock("sku-3", 24, locationId = "loc-2"))
    }
}
