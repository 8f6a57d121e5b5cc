package store.denco.assembler.feature.rozysk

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
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend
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

    @Test
    fun aDeclaredOrderCanStillReleaseALine() {
        compose.signIn()
        compose.tap(text(R.string.rz_title))
        compose.waitForText("Конструктор «Порт»")
        compose.tap(text(R.string.rz_view_orders))
        compose.tap("WB-880011")
        compose.tap(text(R.string.rz_declare))
        compose.waitForText(text(R.string.rz_pill_declared))
        // The declare's re-entry must not leave the order busy: the release is then confirmed and sent.
        compose.tap(text(R.string.rz_tr_release_btn))
        compose.tap(text(R.string.rz_tr_rel_do, 1))
        compose.waitForStub { StubData.table("zone_rozysk_lines").any { it["line_id"].toString() == "\"rl-1\"" && it["state"].toString() == "\"released\"" } }
    }

    @Test
    fun aPlaceOffersTakeAllBeforeAnythingIsTaken() {
        compose.signIn()
        compose.tap(text(R.string.rz_title))
        compose.tap("Конструктор «Порт»")
        compose.tap("Взять все 1 шт.")
        compose.waitForText(text(R.string.rz_taken_plate, 1))
    }

    @Test
    fun aPlaceLineSheetOffersTheLineActions() {
        compose.signIn()
        compose.tap(text(R.string.rz_title))
        compose.tap("Конструктор «Порт»")
        compose.tap("WB-880011")
        compose.waitForText(text(R.string.rz_line_take_no_scan))
    }

    @Test
    fun aFailedEmptyPlaceIsSentWithTheNextOne() {
        compose.signIn()
        compose.tap(text(R.string.rz_title))
        compose.tap("Конструктор «Порт»")
        // B-01-01 is marked empty while "not here" is down: after the undo window its lines fail and wait.
        StubBackend.start().outage = "/nothere"
        compose.tap(text(R.string.pcard_empty))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText(text(R.string.rz_empty_failed))
        StubBackend.start().outage = null
        // Marking the next place empty sends the waiting lines first.
        scanUrovo("DENCO:RCV-01")
        compose.tap(text(R.string.pcard_empty))
        compose.waitForStub { StubData.table("zone_rozysk_lines").first { it["line_id"].toString() == "\"rl-1\"" }["places"].toString() == "[]" }
    }
}
