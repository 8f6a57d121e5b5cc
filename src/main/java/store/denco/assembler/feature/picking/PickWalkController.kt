package store.denco.assembler.feature.picking

import android.content.Context
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PickHandoffRequest
import store.denco.assembler.data.offline.PickOpStore
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.PickHandoffOp
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

/**
 * The walk's end and the hand-off to the packers: closing the walk, handing its cart lines off,
 * and backing out to the list.
 */
internal class PickWalkController(
    private val ui: MutableStateFlow<PickingUiState>,
    private val repository: WmsRepository,
    private val scope: CoroutineScope,
    private val loader: PickListLoader,
    private val flushClosing: () -> Job,
    private val opStore: PickOpStore,
    private val outbox: Outbox? = null,
    private val context: Context,
) {
    private val emptyCartNotice: String = context.getString(R.string.pick_flow_empty_cart)

    /** Asks for the carry to the packers, warning first when some stops were picked only partly. */
    fun carryToPackers() {
        ui.update { s ->
            if (s.partialStops().isNotEmpty()) {
                // With partly picked stops, only the ask flag is set, so the warning comes
                // before the walk summary is requested.
                s.copy(carryAsk = true)
            } else {
                s.copy(summaryDismissed = false, walkRequested = true, carryAsk = false)
            }
        }
    }

    /**
     * Closes the walk. With lines to hand off, the op id is fixed first, then the hand-off runs
     * once the closing flush has finished and nothing is in flight.
     */
    fun closeWalk() {
        val s = ui.value
        // A set op id means a hand-off has already started, so a second close is ignored and each
        // walk gets only one op id.
        if (s.handoffOpId != null) return
        if (s.handoffLineIds.isEmpty()) {
            when {
                s.cartUnits > 0 -> ui.update {
                    it.copy(
                        summaryDismissed = false,
                        walkRequested = true,
                        handoff = PickHandoff.Nothing,
                        walkLines = emptyList(),
                    )
                }
                s.lastHandoff != null -> openLastWalk()
                else -> {
                    // Closing a walk with an empty cart is refused with an error notice.
                    ui.show(
                        ScanNotice(emptyCartNotice, ScanNotice.Kind.Error, feel = PickFeel.NothingNew),
                    )
                    ui.update { it.copy(walkRequested = false) }
                }
            }
            return
        }
        // The id is fixed before the flush and used as both ids for the outbox and the repository,
        // so a retried hand-off keeps the same id.
        val opId = UUID.randomUUID().toString()
        val ids = s.handoffLineIds.toSet()
        ui.update { u ->
            u.copy(
                handoffOpId = opId,
                walkLines = s.cartLines.filter { it.lineId in ids },
            )
        }
        scope.launch {
            // The flush must finish and in-flight picks drain first, or the hand-off could miss
            // picks still being sent.
            flushClosing().join()
            ui.first { it.inFlight.isEmpty() }
            handOff(opId)
        }
    }

    private suspend fun handOff(opId: String) {
        // State is re-read after the wait, because lines may have changed during the flush.
        val s = ui.value
        val lineIds = s.handoffLineIds
        if (lineIds.isEmpty()) {
            ui.update { it.copy(handoffOpId = null, handoff = PickHandoff.Nothing, walkLines = emptyList()) }
            return
        }
        val units = s.cartLines.associate { it.lineId to it.units }
        val owners = s.cartLines.associate { it.lineId to it.orderId }
        // The op is queued before the server call, so it stays recorded if that call fails.
        if (outbox != null) {
            val op = PickHandoffOp(PickHandoffRequest(opId, lineIds))
            outbox.enqueue(
                opId,
                opId,
                op,
                context.getString(R.string.pick_handed_units, lineIds.sumOf { id -> units[id] ?: 0 }),
                "pick-list",
            )
        }
        val lineSet = lineIds.toSet()
        // A line whose pick is still unconfirmed keeps the whole hand-off from being sent.
        val result = if (s.unconfirmed.any { it.lineId in lineSet }) {
            WmsResult.Offline
        } else {
            repository.handOffPickList(lineIds, opId, opId)
        }
        // Lines of orders the server deferred are left out of the handed units.
        val deferred = result.deferredOrderIds()
        // With line A (order 1, 3 units), line B (order 2, 2 units) and order 2 deferred, only A
        // is kept and handedUnits is 3.
        val post = lineIds.filter { owners[it] !in deferred }
        val handedUnits = post.sumOf { units[it] ?: 0 }
        val outcome = handoffOutcome(result, handedUnits)
        // Only a finished hand-off removes lines from the cart; any other outcome leaves the cart
        // unchanged.
        val settled = if (outcome is PickHandoff.Done) post.toSet() else emptySet()
        // Only a queued hand-off is left in the outbox to be retried.
        if (outcome !is PickHandoff.Queued) outbox?.done(opId)
        ui.update { u ->
            val cart = u.cart.filter { it.lineId !in settled }
            u.copy(
                handoff = outcome,
                cart = cart,
                handedOff = u.handedOff + settled,
                walkLines = s.cartLines.filter { it.lineId in if (outcome is PickHandoff.Done) settled else lineSet },
            )
        }
        opStore.markHandedOff(settled)
    }

    /** Leaves the closed walk and reloads the list. */
    fun backToList() {
        ui.update { it.afterWalkClosed() }
        loader.load()
    }

    /** Shows the last hand-off again, if there is one. */
    fun openLastWalk() {
        ui.update { u ->
            u.lastHandoff?.let { u.copy(summaryDismissed = false, walkRequested = true, handoff = it) } ?: u
        }
    }
}
