package store.denco.assembler.feature.wms

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.calls
import store.denco.assembler.feature.openTile
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Stock / placement: the stock tile opens the receiving entry read-only, under the stock title, with the open receipts. */
@RunWith(RobolectricTestRunner::class)
class StockTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Read-only: a receipt's "Палета" opens no receiving there, and nothing is reported or written. */
    @Test
    fun stockTileShowsTheEntryReadOnly() {
        compose.signIn()
        compose.openTile(R.string.nav_wms_stock_subtitle)
        compose.waitForText("ПР-2026-0141")
        compose.waitForText(text(R.string.stk_title))
        compose.tap("ПР-2026-0177")
        compose.waitForText(text(R.string.rcv_entry_other_modes))
        compose.tap(text(R.string.intent_3_title))
        // Two seconds of the app's time: receiving, had it opened, would have reported its queue by then.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(50) }
        compose.waitForText(text(R.string.rcv_entry_other_modes))
        assertEquals(0, calls("/device-queue"))
    }
}
