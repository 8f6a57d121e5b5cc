package store.denco.assembler.feature.wms.receive

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.openTile
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.feature.wms.returns.waitForRow
import store.denco.assembler.menu
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText
import store.denco.stubs.StubData
import store.denco.stubs.StubData.str

/** Jobs 17–20 and 22: receiving entry, receiving goods, my actions, the container card and putaway. */
@RunWith(RobolectricTestRunner::class)
class ReceivingTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Signs in, opens the receiving tile and picks receipt ПР-2026-0141. */
    private fun openReceipt() {
        compose.signIn()
        compose.openTile(R.string.hub_receive_subtitle)
        compose.tap(RECEIPT)
    }

    /** Job 17: a chosen receipt offers its modes, the KIZ check and my actions. */
    @Test
    fun entryOffersTheReceiptsModes() {
        openReceipt()
        compose.waitForText(text(R.string.rcv_entry_other_modes))
        compose.waitForText(text(R.string.kiz_entry_title))
    }

    /** Job 18: an item scanned on the receipt is written into it in the put mode, then onto a shelf. */
    @Test
    fun scannedItemIsReceived() {
        openReceipt()
        compose.waitForText(text(R.string.rcv_entry_other_modes))
        scanUrovo(MUG)
        scanUrovo(SHELF)
        compose.waitForRow("receiving_lines", "rl-3") { it.str("received_qty") == "1" }
    }

    /** Job 19: my actions on the receipt open from the entry and list nothing before any write. */
    @Test
    fun myActionsOpenFromTheEntry() {
        openReceipt()
        compose.tap(text(R.string.intents_my_actions, 0))
        compose.waitForText(text(R.string.rcv_actions_empty))
    }

    /** Job 20: "where is it" in the receiving menu opens the container card, which finds a scanned box. */
    @Test
    fun containerCardShowsTheScannedBox() {
        openReceipt()
        compose.tap(text(R.string.intent_4_title))
        compose.menu(R.string.rcv_where_is)
        scanUrovo("BOX-0001")
        compose.waitForText(OWNER)
    }

    /** Job 22: a putaway task is taken, its cell scanned and the placement confirmed. */
    @Test
    fun putawayTaskIsCompleted() {
        compose.signIn()
        compose.openTile(R.string.nav_wms_putaway_subtitle)
        compose.tap("BOX-0001")
        val prefix = text(R.string.wms_putaway_bin_value, "")
        compose.waitForText(prefix)
        val cellId = compose.onAllNodesWithText(prefix, substring = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .first { it.text.startsWith(prefix) }.text.removePrefix(prefix)
        scanUrovo(StubData.table("receiving_locations").first { it.str("id") == cellId }.str("barcode")!!)
        compose.tap(text(R.string.wms_manual_confirm))
        compose.waitForText(text(R.string.wms_putaway_done))
    }

    private companion object {
        const val RECEIPT = "ПР-2026-0141"
        const val OWNER = "ООО «Ромашка»"
        /** Кружка керамическая (sku-3, line rl-3, nothing received yet). */
        const val MUG = "4607001000037"
        const val SHELF = "DENCO:A-01-01"
    }
}
