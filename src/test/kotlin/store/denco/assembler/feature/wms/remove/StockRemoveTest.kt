package store.denco.assembler.feature.wms.remove

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.openTile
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

    private fun click(label: String) {
        compose.waitForText(label)
        compose.onNode(hasText(label) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    @Test
    fun takenItemIsWrittenOff() {
        compose.signIn()
        compose.openTile(R.string.stock_remove_subtitle)
        scanUrovo("A-01-01")
        compose.waitForText("ART-2001")
        compose.scrollToRow("ART-2002")
        click("ART-2002")
        click(text(R.string.remove_take_n, 10))
        click(text(R.string.remove_write_off))
        click(text(R.string.remove_reason_damage))
        compose.waitForStub { hasStock("sku-4", 0, locationId = "loc-2") }
        assertTrue(hasStock("sku-3", 24, locationId = "loc-2"))
    }
}
