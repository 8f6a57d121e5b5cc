/*
 * Exercises the app's outbox through the UI. One test writes an operation straight into the
 * AssemblerApp outbox, flags it for attention, and discards it from the list the top-bar badge
 * opens. Another queues two graded returns in an outage and sends them with retry-all. The third
 * shows that a putaway refused because its return is already stocked stays as needing attention.
 */
package store.denco.assembler.feature.wms

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.AssemblerApp
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.appContext
import store.denco.assembler.data.outbox.ReturnPutawayOp
import store.denco.assembler.feature.wms.returns.backToHub
import store.denco.assembler.feature.wms.returns.gradeTwoReturnsInAnOutage
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.feature.wms.returns.waitForRow
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.ui.component.OUTBOX_BADGE_TAG
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend
import store.denco.stubs.StubData
import store.denco.stubs.StubData.str

/**
 * Unsent operations: operations queued in an outage are sent from the unsent list by "Отправить всё"; a refused operation shows in
 * the list from the top bar's badge and is discarded there.
 */
@RunWith(RobolectricTestRunner::class)
class PendingOperationsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun refusedOperationIsDiscarded() {
        compose.signIn()
        val outbox = (appContext as AssemblerApp).outbox
        // enqueue and markAttention are suspend calls; op-1 is queued first so it exists when its
        // attention reason is set.
        runBlocking {
            outbox.enqueue("op-1", "op-1", ReturnPutawayOp("RT-9999"), "Возврат RT-9999")
            outbox.markAttention("op-1", "Стикер не найден")
        }
        // assertExists throws while the badge is absent; runCatching turns that into the boolean
        // waitUntil polls.
        compose.waitUntil(15_000) { runCatching { compose.onNodeWithTag(OUTBOX_BADGE_TAG).assertExists() }.isSuccess }
        compose.onNodeWithTag(OUTBOX_BADGE_TAG).performClick()
        compose.waitForText("Возврат RT-9999")
        compose.tap(text(R.string.wms_pending_discard))
        compose.onNodeWithText(text(R.string.common_discard)).performClick()
        compose.waitForText(text(R.string.wms_pending_all_sent))
    }

    @Test
    fun operationsQueuedInAnOutageAreSentByRetryAll() {
        compose.signIn()
        compose.gradeTwoReturnsInAnOutage()
        // The outage is lifted only after grading, so both operations are still queued when
        // retry-all is pressed.
        StubBackend.start().outage = null
        compose.tap(text(R.string.home_unsent, 2))
        compose.tap(text(R.string.wms_pending_retry_all))
        // Each return must reach stocked in the backend data, so each queued operation really
        // reached the backend.
        compose.waitForRow("returns_cards", "r-1001") { it.str("status") == "stocked" }
        compose.waitForRow("returns_cards", "r-1002") { it.str("status") == "stocked" }
        compose.waitForText(text(R.string.wms_pending_all_sent))
    }

    /** A cart putaway queued in an outage whose parcel another worker put away meanwhile: its 409 is not dropped as sent. */
    @Test
    fun putawayRefusedAsAlreadyPlacedStaysForTheWorker() {
        compose.signIn()
        StubBackend.start().outage = "returns/putaway"
        compose.tap(text(R.string.ret_pc_title))
        compose.waitForText("Носки серые")
        scanUrovo("RT-0003")
        compose.waitForText(text(R.string.ret_pc_put_here))
        scanUrovo("A-02-01")
        compose.backToHub()
        compose.waitForText(text(R.string.home_unsent, 1))
        // Stocking r-1003 in the backend data before the retry plays the other worker's putaway.
        StubData.table("returns_cards").first { it.str("id") == "r-1003" }["status"] = JsonPrimitive("stocked")
        StubBackend.start().outage = null
        compose.tap(text(R.string.home_unsent, 1))
        compose.tap(text(R.string.wms_pending_retry_all))
        val outbox = (appContext as AssemblerApp).outbox
        // waitForIdle lets the app's work settle before each read of the outbox status flow; the
        // test passes once exactly one operation needs attention.
        compose.waitUntil(15_000) { compose.waitForIdle(); runBlocking { outbox.status.first() }.needsAttention == 1 }
    }
}
