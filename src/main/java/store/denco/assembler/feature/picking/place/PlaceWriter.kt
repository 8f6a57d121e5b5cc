/*
 * Confirms one pick line at a time against the warehouse service and writes the reply back into
 * the shared UI state. writeOne and writeNotFound read the row from state and resolve where the
 * item was taken from. They then switch the state to a writing outcome, build a request body and
 * hand it to dispatch with the outbox. applyWrite chooses the next state by result kind, emits
 * scan feedback and releases the item's stop, and it may call verifyRoot once every row on a box
 * route has been attempted. opIds carries one client op id per item across attempts.
 */
package store.denco.assembler.feature.picking.place

import android.content.Context
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import store.denco.assembler.R
import store.denco.assembler.core.hhmmLabel
import store.denco.assembler.data.net.dto.PlaceDemandDto
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.PickLineOp
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.pickConfirmBody

internal class PlaceWriter(
    private val state: MutableStateFlow<UiState>,
    private val repository: WmsRepository,
    private val here: PlaceHere,
    private val feedback: MutableSharedFlow<ScanOutcome>,
    private val releaseStop: (String) -> Unit,
    private val outbox: Outbox?,
    private val context: Context,
    private val verifyRoot: () -> Unit = {},
) {
    // The id for an item is reused until a confirm or a conflict removes it, so a write sent again
    // after an offline or error result carries the same clientOpId as the first attempt.
    private val opIds: MutableMap<String, String> = mutableMapOf()

    // Returns without doing anything when the row is missing, has no demand, or already has a
    // closedQty.
    suspend fun writeOne(itemId: String, bulk: Boolean = false) {
        val line = state.value.rowOf(itemId) ?: return
        val demand = line.demand ?: return
        if (line.closedQty != null) return
        val code = state.value.proven[itemId]
        val picked = state.value.pickedOf(itemId)
        // Example: qtyRequired 5 and picked 3 sends 3, which makes the write partial. Picked 0
        // sends 5, treated as a full pick, and bulk always sends 5.
        val send = if (bulk || picked == 0) demand.qtyRequired else picked
        val partial = send < demand.qtyRequired
        val opId = opIds.getOrPut(itemId) { UUID.randomUUID().toString() }

        // Prefers the box the item was recorded as taken from and falls back to the row's own box.
        // target is that box's node, and it is only looked up when a tree is loaded.
        val anchor = state.value.takenFrom[itemId] ?: line.boxId
        val target = anchor
            ?.let { s -> state.value.tree?.let { tree -> tree.findNode(s) } }
        // Falls back to the root location and to the place's own handling unit when nothing more
        // specific is known. The last argument is true when the anchor was found in the tree,
        // otherwise null.
        val placementAt = placeCall(
            state.value,
            here.locationId ?: state.value.rootLocationId,
            anchor ?: here.handlingUnitId,
            entryScanned(anchor),
            target?.code,
            if (target != null) true else null,
        )

        // The scan proof is removed before sending and restored by applyWrite if the write does
        // not land. writingId marks which row is in flight.
        state.value = state.value.copy(
            outcome = Outcome(context.getString(R.string.inspector_writing)),
            writingId = itemId,
            proven = state.value.proven - itemId,
        )
        val outcome = if (partial) "partial" else "picked"
        // Without a scan proof the source is manual, even when bulk is set.
        val via = if (code == null) "manual" else if (bulk) "scan_bulk" else "scan"
        val cart = state.value.cartCode
        val request = pickConfirmBody(
            clientOpId = opId, outcome = outcome, qtyPicked = send, via = via,
            scannedCode = code, placeCode = placementAt?.code,
            placeLocationId = placementAt?.locationId,
            placeHandlingUnitId = placementAt?.handlingUnitId,
            placeEntry = placementAt?.entry,
            placeRootHandlingUnitId = rootBoxId(state.value),
            cartCode = cart,
        )
        val label = context.getString(R.string.pick_place_outbox_label, demand.lineId, send)
        // The label and the PickLineOp go to dispatch together with the outbox. The lambda makes
        // the direct repository call with every field taken from the same request body.
        val result = dispatch(outbox, PickLineOp(demand.lineId, request), label, "pick-list", opId) {
            repository.confirmPickLine(
                demand.lineId, request.clientOpId, request.outcome,
                request.qtyPicked, request.via, request.scannedCode,
                request.placeCode, request.verificationUnavailable,
                request.placeLocationId, request.placeHandlingUnitId,
                request.placeEntry, request.cartCode, request.placeRootHandlingUnitId,
            )
        }
        // The taken scan code is passed on so that a failed write can put it back.
        applyWrite(itemId, demand, result, send, code)
    }

    // Uses the same guards and placement resolution as writeOne, but reports not_found with
    // quantity 0 and source manual, and sends no scannedCode.
    suspend fun writeNotFound(itemId: String) {
        val line = state.value.rowOf(itemId) ?: return
        val demand = line.demand ?: return
        if (line.closedQty != null) return
        val opId = opIds.getOrPut(itemId) { UUID.randomUUID().toString() }
        val code = state.value.proven[itemId]

        val anchor = state.value.takenFrom[itemId] ?: line.boxId
        val target = anchor
            ?.let { s -> state.value.tree?.let { tree -> tree.findNode(s) } }
        val placementAt = placeCall(
            state.value,
            here.locationId ?: state.value.rootLocationId,
            anchor ?: here.handlingUnitId,
            entryScanned(anchor),
            target?.code,
            if (target != null) true else null,
        )

        state.value = state.value.copy(
            outcome = Outcome(context.getString(R.string.inspector_writing)),
            writingId = itemId,
            proven = state.value.proven - itemId,
        )
        val cart = state.value.cartCode
        val request = pickConfirmBody(
            clientOpId = opId, outcome = "not_found", qtyPicked = 0, via = "manual",
            placeCode = placementAt?.code,
            placeLocationId = placementAt?.locationId,
            placeHandlingUnitId = placementAt?.handlingUnitId,
            placeEntry = placementAt?.entry,
            placeRootHandlingUnitId = rootBoxId(state.value),
            cartCode = cart,
        )
        val label = context.getString(R.string.pick_place_outbox_label, demand.lineId, 0)
        val result = dispatch(outbox, PickLineOp(demand.lineId, request), label, "pick-list", opId) {
            repository.confirmPickLine(
                demand.lineId, request.clientOpId, request.outcome,
                request.qtyPicked, request.via, request.scannedCode,
                request.placeCode, request.verificationUnavailable,
                request.placeLocationId, request.placeHandlingUnitId,
                request.placeEntry, request.cartCode, request.placeRootHandlingUnitId,
            )
        }
        // The proof is handed over even for not_found, so an unsuccessful write restores it.
        applyWrite(itemId, demand, result, 0, code)
    }

    // Builds the whole next state from the snapshot taken before the write, then publishes it in
    // one assignment.
    private fun applyWrite(itemId: String, demand: PlaceDemandDto, result: WmsResult, sent: Int, keptProof: String? = null) {
        val before = state.value
        // When the write did not go through, the kept scan proof is put back for a retry.
        val restore: (UiState) -> UiState = { st ->
            if (keptProof != null) st.copy(proven = st.proven + (itemId to keptProof)) else st
        }
        val next: UiState = when {
            result is WmsResult.PickConfirmed -> {
                feedback.tryEmit(ScanOutcome.APPLIED)
                opIds.remove(itemId)
                releaseStop(itemId)
                // The row is closed with the quantity actually sent, not with qtyRequired.
                val closed = before.closeRow(itemId, sent, false)
                // On a box route, once every row has been attempted the root gets verified next.
                val boxDone = closed.boxRoute().isNotEmpty() && closed.demand.all { it.isAttempted }
                val outcome = when {
                    boxDone -> Outcome(
                        context.getString(R.string.pick_place_collected, sent),
                        context.getString(R.string.pick_place_verifying_pallet),
                        Outcome.Level.Ok,
                    )
                    else -> doneOutcome(closed) ?: if (sent == 0) {
                        Outcome(
                            context.getString(R.string.pick_problem_not_found_title),
                            level = Outcome.Level.Warn,
                        )
                    } else {
                        // Example: an unaccountedQty of 2 adds the unaccounted line and raises the
                        // level to Warn. A value of 0 gives an Ok outcome with no second line.
                        val unaccounted = result.confirm.unaccountedQty
                        val onward =
                            unaccounted.takeIf { it > 0 }?.let {
                                context.getString(R.string.pick_place_unaccounted, it)
                            }
                        Outcome(
                            context.getString(R.string.pick_place_collected, sent),
                            onward,
                            if (unaccounted > 0) Outcome.Level.Warn else Outcome.Level.Ok,
                        )
                    }
                }
                closed.copy(outcome = outcome, writingId = null, verifyingRoot = boxDone)
            }

            result is WmsResult.Conflict -> {
                feedback.tryEmit(ScanOutcome.ERROR)
                opIds.remove(itemId)
                releaseStop(itemId)
                // A conflict closes the row at the full required quantity with the flag set, and
                // stamps it with the closedAt time passed through hhmmLabel.
                before.closeRow(itemId, demand.qtyRequired, true, hhmmLabel(result.closedAt))
                    .copy(
                        outcome = Outcome(
                            context.getString(R.string.pick_place_line_closed_by_other),
                            context.getString(R.string.pick_flow_colleague_taking),
                            Outcome.Level.Refuse,
                        ),
                        writingId = null,
                    )
            }

            // On a box route the line is queued and sent once the network is back.
            result is WmsResult.Offline && before.boxRoute().isNotEmpty() -> {
                // A queued line counts as applied for feedback. Its op id is left in opIds, and
                // the row is marked queued with the sent quantity instead of being closed.
                feedback.tryEmit(ScanOutcome.APPLIED)
                releaseStop(itemId)
                before.markQueued(itemId, sent).copy(
                    outcome = Outcome(
                        context.getString(R.string.pick_place_collected, sent),
                        context.getString(R.string.rcvput_waits_net),
                        Outcome.Level.Warn,
                    ),
                    writingId = null,
                )
            }

            // Off a box route, an offline result leaves the row open and only puts the scan proof
            // back.
            result is WmsResult.Offline -> {
                feedback.tryEmit(ScanOutcome.ERROR)
                restore(before).copy(
                    outcome = Outcome(
                        context.getString(R.string.offline_line_not_saved),
                        context.getString(R.string.pick_place_retry_when_online),
                        Outcome.Level.Warn,
                    ),
                    writingId = null,
                )
            }

            else -> {
                // Covers every other result. The hint asks for a fresh item scan when there was no
                // proof, and says the line stays open when there was one.
                feedback.tryEmit(ScanOutcome.ERROR)
                // The line stays open so the operator can scan again and retry.
                restore(before).copy(
                    outcome = Outcome(
                        serverText(result, context),
                        context.getString(
                            if (keptProof == null) R.string.pcard_step_scan_item
                            else R.string.pick_place_line_stays_open,
                        ),
                        Outcome.Level.Refuse,
                    ),
                    writingId = null,
                )
            }
        }
        // State is published before verifyRoot runs, so the verification step sees verifyingRoot
        // already set.
        state.value = next
        if (next.verifyingRoot) verifyRoot()
    }

    /** Whether the entry was scanned: the anchor box's label if there is one, else the place itself. */
    private fun entryScanned(anchorBoxId: String?): Boolean =
        if (anchorBoxId != null) anchorBoxId in state.value.boxLabelScanned else here.scanned

    /** Summary shown once every row taken from here is done; null otherwise. */
    private fun doneOutcome(next: UiState): Outcome? {
        // Returns null unless a tree is loaded and the rows were taken from here and all of them
        // are taken.
        val tree = next.tree ?: return null
        if (!next.fromHere || !next.allTaken) return null
        // huType is preferred over kind. Only "BOX" picks the box word, and any other value,
        // including null, picks the pallet word.
        val kind = when (tree.huType ?: tree.kind) {
            "BOX" -> context.getString(R.string.rcvb_own_box_word)
            else -> context.getString(R.string.rcvb_own_pallet_word)
        }
        // Keeps at most the last four characters of the tree code, for example "PAL000123" gives
        // "0123". A missing code gives an empty tail.
        val tail = tree.code.orEmpty().takeLast(4)
        // Closed rows count their closedQty and open rows count their picked amount. For example,
        // one row closed at 3 and one open with 2 picked gives 5.
        val collected = next.demand.sumOf { it.closedQty ?: next.pickedOf(it.itemId) }
        return Outcome(
            context.getString(R.string.pick_place_dock_done_title, kind, tail),
            context.getString(R.string.pick_place_dock_done_detail, collected),
            Outcome.Level.Ok,
        )
    }
}
