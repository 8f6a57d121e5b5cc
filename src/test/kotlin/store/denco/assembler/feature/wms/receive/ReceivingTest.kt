package store.denco.assembler.feature.wms.receive

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.openTile
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.menu
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend
import store.denco.stubs.StubData
import store.denco.stubs.StubData.str

/** Receiving entry, receiving goods, my receiving actions and undo, the container card and putaway tasks. */
@RunWith(RobolectricTestRunner::class)
class ReceivingTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Signs in, opens the receiving tile and picks receipt ПР-2026-0141, then waits for its KIZ check row: it comes
     * last, with the receipt's marking, and pushes the mode rows down, so a tap on a mode before it may miss.
     * [OWN_RECEIPT] has no marking, so there the mode rows are waited for.
     */
    private fun openReceipt(number: String = RECEIPT) {
        compose.signIn()
        compose.openTile(R.string.hub_receive_subtitle)
        compose.tap(number)
        compose.waitForText(text(if (number == RECEIPT) R.string.kiz_entry_title else R.string.rcv_entry_other_modes))
    }

    /** Receiving entry: a chosen receipt offers its modes, the KIZ check and my actions. */
    @Test
    fun entryOffersTheReceiptsModes() {
        openReceipt()
        compose.waitForText(text(R.string.rcv_entry_other_modes))
    }

    /** Receiving entry: the "На полку" plate starts put mode (its plate), not pallet mode. */
    @Test
    fun putPlateStartsPutMode() {
        openReceipt()
        compose.tap(text(R.string.rcv_mode_put))
        compose.waitUntil(15_000) { compose.onAllNodesWithTag("rcvput-plate").fetchSemanticsNodes().isNotEmpty() }
    }

    /** In pallet mode, scans the mug box by its own label and waits until it is accepted whole into the receipt. */
    private fun receiveMugBox() {
        openReceipt()
        compose.tap(text(R.string.intent_3_title))
        scanUrovo(MUG_BOX)
        waitWhileTimePasses { received("rl-3") == 30 }
    }

    /** Receive goods: in pallet mode a box scanned by its own label is accepted whole into the receipt. */
    @Test
    fun scannedBoxIsReceived() = receiveMugBox()

    /**
     * Receive goods: in pallet mode the receipt's boxes scanned onto an empty pallet go onto it in containers of their
     * own (nothing loose at the receiving cell), the pallet counts them, and the line taken over its plan is warned of.
     */
    @Test
    fun boxesGoOntoAnEmptyPallet() {
        // Added here, not seeded: a seeded PAL-0075 would number the next new pallet PAL-0076 (ContainersTest makes PAL-0002).
        StubData.table("receiving_units") += row(EMPTY_PALLET)
        openReceipt(OWN_RECEIPT)
        compose.tap(text(R.string.intent_3_title))
        scanUrovo("PAL-0075")
        waitShown(text(R.string.rcvp_on_pallet) + " · 0")
        scanUrovo(OWN_BOX_2)
        waitShown(text(R.string.rcvp_on_pallet) + " · 1")
        scanUrovo(OWN_BOX_3)
        waitShown(text(R.string.rcvp_on_pallet) + " · 2")
        waitShown("8 из 5")
        waitWhileTimePasses { compose.onAllNodesWithText(text(R.string.rcvp_sending)).fetchSemanticsNodes().isEmpty() }
        assertEquals(8, received(OWN_LINE))
        assertEquals(2, StubData.table("receiving_units").count { it.str("parent_id") == "hu-75" })
        assertTrue(StubData.table("receiving_stock").none { it.str("sku_id") == "sku-7" && it.str("location_id") == "loc-1" })
    }

    /** My receiving actions: the accepted box is undone from them; the undo is confirmed and its goods leave the receipt. */
    @Test
    fun myReceivingActionIsUndone() {
        receiveMugBox()
        compose.waitForText(text(R.string.rcvp_box_in_hands))
        compose.menu(R.string.rcv_my_actions)
        compose.tap(text(R.string.rcv_undo))
        compose.waitForText(text(R.string.rcv_undone, ""))
        assertEquals(0, received("rl-3"))
    }

    /** Container card: "where is it" in the receiving menu opens the container card, which finds a scanned box. */
    @Test
    fun containerCardShowsTheScannedBox() {
        openReceipt()
        compose.tap(text(R.string.intent_4_title))
        compose.menu(R.string.rcv_where_is)
        scanUrovo("BOX-0001")
        compose.waitForText(OWNER)
    }

    /** Putaway tasks: a putaway task shows its cell by code; the cell is scanned and the placement confirmed. */
    @Test
    fun putawayTaskIsCompleted() {
        // A box of balls at the receiving cell (added here: a seeded one would change the hub's awaiting count).
        StubData.table("receiving_units") += row(BALLS_BOX)
        StubData.table("receiving_stock") += row(BALLS_STOCK)
        compose.signIn()
        compose.openTile(R.string.nav_wms_putaway_subtitle)
        compose.tap("BOX-0076")
        // Its cell is the one that holds the balls loose: loc-4.
        compose.waitForText(text(R.string.wms_putaway_bin_value, "A-01-03"))
        scanUrovo("DENCO:A-01-03")
        compose.tap(text(R.string.wms_manual_confirm))
        compose.waitForText(text(R.string.wms_putaway_done))
    }

    /** Waits for [label] to be shown while the main looper's clock runs on (the pallet's writes pass the outbox). */
    private fun waitShown(label: String) = waitWhileTimePasses { compose.onAllNodesWithText(label, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for [done] while the main looper's clock runs on: the receiving writes pass the outbox (Room), whose answer lands on a later tick. */
    private fun waitWhileTimePasses(done: () -> Boolean) =
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); done() }

    private companion object {
        const val RECEIPT = "ПР-2026-0141"
        const val OWNER = "ООО «Ромашка»"
        /** Own labels of the receipt's waiting boxes: 30 mugs (line rl-3, nothing received yet); 20+10 T-shirts. */
        const val MUG_BOX = "B000004"
        /** Our receipt (stubs/data): 5 construction sets planned, 3 received (line rl-77); its boxes of 2 and 3 by own label. */
        const val OWN_RECEIPT = "ПР-2026-0177"
        const val OWN_LINE = "rl-77"
        const val OWN_BOX_2 = "B000774"
        const val OWN_BOX_3 = "B000775"
        const val EMPTY_PALLET = """{"id": "hu-75", "code": "PAL-0075", "hu_type": "PALLET", "lifecycle": "PLACED", "warehouse_id": "1",
            "location_id": "loc-1", "parent_id": null, "receipt_id": null, "owner_company_id": null, "created_at": "2026-12-16T08:00:00Z"}"""
        const val BALLS_BOX = """{"id": "hu-76", "code": "BOX-0076", "hu_type": "BOX", "lifecycle": "PLACED", "warehouse_id": "1",
            "location_id": "loc-1", "parent_id": null, "receipt_id": null, "owner_company_id": 12, "created_at": "2026-12-16T09:30:00Z"}"""
        const val BALLS_STOCK = """{"id": "inv-76", "sku_id": "sku-8", "location_id": null, "handling_unit_id": "hu-76",
            "owner_company_id": 12, "qty_on_hand": 4, "qty_allocated": 0}"""

        fun row(json: String) = StubBackend.json.parseToJsonElement(json).jsonObject.toMutableMap()

        fun received(line: String) = StubData.table("receiving_lines").first { it.str("id") == line }.str("received_qty")!!.toInt()
    }
}
