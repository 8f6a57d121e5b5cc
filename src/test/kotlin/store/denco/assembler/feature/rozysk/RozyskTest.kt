package store.denco.assembler.feature.rozysk

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText
import store.denco.stubs.StubData

/** Rozysk: a missing position of a queued order is found on a shelf and recorded. */
@RunWith(RobolectricTestRunner::class)
class RozyskTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun missingPositionIsFoundOnAShelf() {
        compose.signIn()
        compose.tap(text(R.string.rz_title))
        // The places view lists the seeded cells; the orders view lists the orders under search.
        compose.waitForText("Конструктор «Порт»")
        compose.tap(text(R.string.rz_view_orders))
        compose.tap("WB-880011")
        compose.tap("Конструктор «Порт»")
        compose.tap(text(R.string.fh_title))
        // Product step: the item has no readable label; shelf step: the cell's label is scanned.
        compose.tap(text(R.string.rz_cant_scan))
        scanUrovo("DENCO:B-01-01")
        compose.tap(text(R.string.inspector_dialog_confirm))
        compose.waitForText(text(R.string.rz_recorded_closed))
        val line = StubData.table("zone_rozysk_lines").first { it["line_id"].toString() == "\"rl-1\"" }
        assertEquals("\"found\"", line["state"].toString())
    }
}
