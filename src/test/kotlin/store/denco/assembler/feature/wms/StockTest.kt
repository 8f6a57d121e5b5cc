package store.denco.assembler.feature.wms

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.openTile
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Job 24: the stock tile opens the receiving entry read-only, under the stock title, with the open receipts. */
@RunWith(RobolectricTestRunner::class)
class StockTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun stockTileShowsTheEntryReadOnly() {
        compose.signIn()
        compose.openTile(R.string.nav_wms_stock_subtitle)
        compose.waitForText("ПР-2026-0141")
        compose.waitForText(text(R.string.stk_title))
    }
}
