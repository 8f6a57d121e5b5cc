/*
 * Extension functions on ReceiveWorkViewModel drive capture of an unidentified item, started from
 * a not-found put plate, with photos, quantity and an address kept in the unid slice of _state.
 * unidStart moves the plate's barcode and binding into that slice and clears the plate, and
 * unidBack can rebuild the plate from it. Most edits pass through unidUpdate, which does nothing
 * while no capture is open. unidAccept dispatches through the outbox, then queues and uploads each
 * photo under the returned id, and finishUnid counts the line, shows a chip and closes the
 * capture.
 */
package store.denco.assembler.feature.wms.receive

import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.outbox.UnidentifiedPhotoRef
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.outbox.enqueueUnidentifiedPhoto
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.acceptUnidentified
import store.denco.assembler.data.wms.refusal
import store.denco.assembler.data.wms.uploadUnidentifiedPhoto

/**
 * Pause between marking the capture busy and dispatching; unidBack returns early while busy is
 * set.
 */
private const val UNID_TAP_GUARD_MS = 300L

/** Enter the capture from a not-found plate. */
fun ReceiveWorkViewModel.unidStart() {
    // Only a NOT_FOUND plate that carries a barcode opens the capture; anything else is a no-op.
    val plate = _state.value.put.plate?.takeIf { it.verdict == PutVerdict.NOT_FOUND } ?: return
    val bc = plate.barcode ?: return
    // The target falls back to the put target when the plate has none, and the plate is cleared so
    // unidBack can restore it.
    _state.update {
        it.copy(
            put = it.put.copy(plate = null),
            unid = UnidentifiedFlowState(
                barcode = bc,
                target = plate.bindTarget ?: it.put.target,
                shelf = plate.bindShelf,
            ),
        )
    }
}

fun ReceiveWorkViewModel.unidPhoto(path: String) = unidUpdate {
    // The random id later keys the outbox entry and the upload.
    val photo = UnidPhoto(UUID.randomUUID().toString(), path)
    it.withPhoto(photo).copy(refusal = null)
}

/**
 * Frames already taken are kept, and the step only switches to NO_CAMERA when there are none.
 */
fun ReceiveWorkViewModel.unidCameraDenied() = unidUpdate {
    if (it.photos.isEmpty()) it.copy(step = UnidStep.NO_CAMERA) else it
}

fun ReceiveWorkViewModel.unidNoPhoto() = unidUpdate { it.copy(step = UnidStep.SUMMARY, noPhoto = true) }

fun ReceiveWorkViewModel.unidMoreFrame() = unidUpdate { u ->
    if (u.photos.size < 4) u.copy(step = UnidStep.CAMERA) else u
}

fun ReceiveWorkViewModel.unidRetake(id: String) = unidUpdate {
    it.copy(step = UnidStep.CAMERA, photos = it.photos.filterNot { ph -> ph.id == id })
}

fun ReceiveWorkViewModel.unidQty(delta: Int) = unidUpdate { it.stepQty(delta) }
/**
 * Typed values are clamped, so 0 becomes 1 and 12000 becomes 9999.
 */
fun ReceiveWorkViewModel.unidSetQty(n: Int) = unidUpdate { it.copy(qty = n.coerceIn(1, 9999), keypadOpen = false) }
fun ReceiveWorkViewModel.unidKeypad(open: Boolean) = unidUpdate { it.copy(keypadOpen = open) }

/** Back to CAMERA (more frames, up to 4), else exit the flow back to the block. */
fun ReceiveWorkViewModel.unidBack() {
    val u = _state.value.unid ?: return
    // Back is ignored while an accept is in flight.
    if (u.busy) return
    // SUMMARY with fewer than 4 frames and no noPhoto returns to CAMERA; otherwise the plate is
    // rebuilt from the capture's barcode, target and shelf and the capture is dropped.
    _state.update { s ->
        if (u.step == UnidStep.SUMMARY && u.photos.size < 4 && !u.noPhoto) {
            s.copy(unid = u.copy(step = UnidStep.CAMERA))
        } else {
            s.copy(
                put = s.put.copy(
                    plate = PutPlate(PutVerdict.NOT_FOUND, u.barcode, bindTarget = u.target, bindShelf = u.shelf),
                ),
                unid = null,
            )
        }
    }
}

/** Binds the scanned address as the target. */
fun ReceiveWorkViewModel.unidScan(raw: String) {
    // Unparsable scans are ignored; a new target clears any shelf binding.
    val c = putCode(raw) ?: return
    unidUpdate { it.copy(target = PutTarget(c, isPalletHu(null, c)), shelf = null) }
}

private fun ReceiveWorkViewModel.unidUpdate(
    f: (UnidentifiedFlowState) -> UnidentifiedFlowState,
) = _state.update { s -> s.unid?.let { s.copy(unid = f(it)) } ?: s }

/** Accept: dispatch the op, then enqueue and upload each photo under the returned unidentified id. */
fun ReceiveWorkViewModel.unidAccept() {
    // Every later write in this coroutine builds unid from this snapshot u.
    val u = _state.value.unid?.takeIf { it.canAccept } ?: return
    val opKey = UUID.randomUUID().toString()
    _state.update { it.copy(unid = u.copy(busy = true, refusal = null)) }
    viewModelScope.launch {
        delay(UNID_TAP_GUARD_MS)
        val op = u.toOp(receiptId, opKey)
        // The same opKey goes into the op and to dispatch, which hands a key k to the repository
        // call.
        val result = dispatch(outbox, op, u.barcode, receiptId, opKey) { k ->
            repository.acceptUnidentified(receiptId, op.request, k)
        }
        // Besides UnidentifiedAccepted there are two cases: queued, which finishes as accepted, or
        // a refusal.
        if (result !is WmsResult.UnidentifiedAccepted) {
            // queued op has no result yet: finish optimistically
            if (result.isQueued()) {
                finishUnid(u, accepted = true, queued = true)
            } else {
                // refusal: stay on summary with the captured frames
                _state.update { it.copy(unid = u.copy(busy = false, refusal = result.refusal(context))) }
            }
            return@launch
        }
        val unidId = result.out.unidentifiedId
        if (unidId == null) {
            // no id to route the uploads to: finish without photos
            finishUnid(u, accepted = result.out.outcome == "unidentified", queued = false)
            return@launch
        }
        for (p in u.photos) {
            // Each photo is enqueued before its upload starts, so the entry exists when
            // unidSendPhoto claims it.
            outbox.enqueueUnidentifiedPhoto(unidId, UnidentifiedPhotoRef(p.id, p.path))
            // Uploads run as child coroutines, and finishUnid does not wait for them.
            launch { unidSendPhoto(unidId, p) }
        }
        finishUnid(u, accepted = result.out.outcome == "unidentified", queued = false)
    }
}

private suspend fun ReceiveWorkViewModel.unidSendPhoto(unidId: String, p: UnidPhoto) {
    outbox.claim(p.id)
    // A thrown error becomes null and, like any non-sent result, releases the claim; only
    // UnidentifiedPhotoSent marks it done.
    val sent = runCatching { repository.uploadUnidentifiedPhoto(unidId, p.id, p.path) }.getOrNull()
    if (sent !is WmsResult.UnidentifiedPhotoSent) outbox.release(p.id) else outbox.done(p.id)
}

/** Shared success tail: counts the unidentified line, shows the done chip, drops the capture. */
private fun ReceiveWorkViewModel.finishUnid(u: UnidentifiedFlowState, accepted: Boolean, queued: Boolean) {
    // The per-receipt count starts from 0, so the first accept stores 1.
    if (accepted) session.unidentified[receiptId] = (session.unidentified[receiptId] ?: 0) + 1
    // A queued accept adds its qty to queuedPcs, so 5 queued plus qty 3 gives 8; the target stays
    // the capture's when it has one.
    _state.update { s ->
        s.copy(
            chip = ChipData(context.getString(if (queued) R.string.unid_done_queued else R.string.unid_done, u.qty), null),
            put = s.put.copy(
                target = u.target ?: s.put.target,
                plate = null,
                unidentified = session.unidentified[receiptId] ?: 0,
                queuedPcs = s.put.queuedPcs + if (queued) u.qty else 0,
            ),
            unid = null,
        )
    }
    // Queued accepts skip the reload because the server has no result yet.
    if (!queued) loadPutLines() // refresh the lines right away
}

/** Drops the bound target and shelf. */
fun ReceiveWorkViewModel.unidClearAddress() = _state.update { s ->
    s.unid?.let { s.copy(unid = it.copy(target = null, shelf = null)) } ?: s
}
