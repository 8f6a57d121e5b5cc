/*
 * Drives a stock-removal screen for one source cell. A scan or a pick sets the source and loads
 * its placements. Taps move individual cargo rows into a "hand". A later scan either names a
 * destination, which transfers every hand item there, or is a service label, which writes the hand
 * off. All screen data lives in one immutable state copied through update, while one-shot scan
 * results go out on a separate feedback flow. Writes go through outbox.dispatch, and each finished
 * move reloads the placements. A Packs view lists receipt batches of the source cell and lets the
 * selected batch be cancelled by storno.
 */
package store.denco.assembler.feature.wms.remove

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.outbox.InventoryAdjustOp
import store.denco.assembler.data.outbox.InventoryTransferOp
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.ServiceLabel
import store.denco.assembler.data.scan.classifyServiceLabel
import store.denco.assembler.data.wms.AdjustReason
import store.denco.assembler.data.wms.InventoryAdjustRequest
import store.denco.assembler.data.wms.InventoryTransferRequest
import store.denco.assembler.data.wms.ReceiptBatchStornoRequest
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.receiptBatches
import store.denco.assembler.data.wms.stornoReceiptBatch
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.refusal

/** Removal of stock from a cell. Selection is per cargo (inventory row); lists are never merged by SKU. */
class StockRemoveViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: WmsRepository,
    private val outbox: Outbox? = null
) : ViewModel() {

    /**
     * The single screen state. Every change goes through update, so coroutines finishing in any
     * order each apply their copy to the latest value rather than to a stale snapshot.
     */
    private val _state = MutableStateFlow(StockRemoveState())
    val state: StateFlow<StockRemoveState> = _state.asStateFlow()

    /**
     * tryEmit never suspends here: with four extra slots and DROP_OLDEST, a burst beyond four
     * unconsumed outcomes drops the oldest. With no collector and no replay, an emitted outcome is
     * simply lost.
     */
    private val _feedback =
        MutableSharedFlow<ScanOutcome>(extraBufferCapacity = 4, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val feedback: SharedFlow<ScanOutcome> = _feedback.asSharedFlow()

    /**
     * Sets the source from a chosen location instead of a scan. Hand, status and view are left as
     * they are; only placements reload.
     */
    fun onSetSource(locationId: String, locationCode: String) {
        _state.update {
            it.copy(sourceLocationId = locationId, sourceLocationCode = locationCode)
        }
        loadPlacements(locationId)
    }

    /**
     * Switching views clears the batch selection, so a storno cannot target a batch picked from
     * the other list.
     */
    fun onToggleView() {
        _state.update {
            it.copy(
                view = if (it.view == RemoveView.Lying) RemoveView.Packs else RemoveView.Lying,
                selectedBatchKey = null
            )
        }
        // Read after update, so this sees the new view. Batches load only when entering Packs with
        // a known source.
        val src = _state.value.sourceLocationId
        if (_state.value.view == RemoveView.Packs && src != null) loadBatches(src)
    }

    /** Camera barcode. Service labels write off the hand; otherwise dispatches by what is already in hand. */
    fun onScan(code: String) {
        // Service labels are checked before any location lookup, so they are never treated as cell
        // barcodes.
        when (classifyServiceLabel(code)) {
            // Brack writes the hand off as DAMAGE and Shortage as LOSS. Either label with an empty
            // hand only emits ERROR feedback.
            ServiceLabel.Brack -> if (_state.value.hand.isNotEmpty()) onListenAdjust(AdjustReason.DAMAGE)
                else _feedback.tryEmit(ScanOutcome.ERROR)
            ServiceLabel.Shortage -> if (_state.value.hand.isNotEmpty()) onListenAdjust(AdjustReason.LOSS)
                else _feedback.tryEmit(ScanOutcome.ERROR)
            else -> {
                val s = _state.value
                // With no source yet, the code is a source. With items in hand, it is a
                // destination.
                when {
                    s.sourceLocationId == null -> resolveSource(code)
                    s.hand.isNotEmpty() -> resolveDestAndTransfer(code)
                    else -> resolveSource(code) // a new source while hand is empty re-scopes the hall
                }
            }
        }
    }

    /** Per-cargo tap; a row with only reserved stock asks for confirmation first. */
    fun onTakeItem(itemId: String, qty: Int) {
        // Only rows in the currently loaded placements can be taken; an unknown id is ignored.
        val row = _state.value.placements.firstOrNull { it.inventoryItemId == itemId } ?: return
        // A row with nothing available but some allocated, for example available 0 and allocated
        // 3, is not taken. It only raises a prompt, and onTakeReserved later acts on the stored
        // id.
        if (row.qtyAvailable == 0 && row.qtyAllocated > 0) {
            _state.update {
                it.copy(
                    statusMessage = context.getString(R.string.remove_reserved_prompt),
                    statusTone = RemoveTone.Attention,
                    reservePromptItemId = itemId
                )
            }
            return
        }
        // The requested quantity is clamped to at least 1 and at most qtyOnHand: a tap with 0
        // gives 1, and a tap with 12 on a row holding 5 gives 5.
        val n = qty.coerceIn(1, row.qtyOnHand)
        _state.update { s ->
            val idx = s.hand.indexOfFirst { it.inventoryItemId == itemId }
            val hand =
                if (idx >= 0) {
                    s.hand.toMutableList().apply { this[idx] = this[idx].copy(qty = n) }
                } else {
                    s.hand +
                        RemoveHandItem(
                            inventoryItemId = row.inventoryItemId,
                            skuId = row.skuId,
                            skuCode = row.skuCode,
                            productName = row.productName,
                            locationId = row.locationId,
                            locationCode = row.locationCode,
                            ownerName = row.ownerName,
                            ownerCompanyId = null,
                            qtyAvailable = row.qtyAvailable,
                            qtyAllocated = row.qtyAllocated,
                            qty = n
                        )
                }
            // A successful take also collapses the expanded row and clears any pending reserve
            // prompt.
            s.copy(hand = hand, expandedItemId = null, reservePromptItemId = null)
        }
    }

    /** Confirms the reserve prompt: one unit of the reserved row goes into the hand together with its reservation. */
    fun onTakeReserved() {
        // Both the prompt id and a matching loaded row are required; if either is missing, nothing
        // happens.
        val itemId = _state.value.reservePromptItemId ?: return
        val row = _state.value.placements.firstOrNull { it.inventoryItemId == itemId } ?: return
        // moveReserved = true is carried into the transfer request built in
        // resolveDestAndTransfer. The prompt and its Attention status are cleared in the same
        // update.
        _state.update {
            it.copy(
                hand = it.hand +
                    RemoveHandItem(
                        inventoryItemId = row.inventoryItemId,
                        skuId = row.skuId,
                        skuCode = row.skuCode,
                        productName = row.productName,
                        locationId = row.locationId,
                        locationCode = row.locationCode,
                        ownerName = row.ownerName,
                        ownerCompanyId = null,
                        qtyAvailable = row.qtyAvailable,
                        qtyAllocated = row.qtyAllocated,
                        qty = 1,
                        moveReserved = true
                    ),
                expandedItemId = null,
                statusMessage = null,
                statusTone = RemoveTone.Idle,
                reservePromptItemId = null
            )
        }
    }

    /** Every cargo goes into the hand with its full quantity, one entry per row. NO merge. */
    fun onTakeAll() {
        // Replaces the hand outright rather than appending, so earlier picks and their
        // moveReserved flags are dropped. Each row uses qtyOnHand: rows A holding 4 and B holding
        // 2 give a hand of A×4 and B×2.
        val rows = _state.value.placements
        if (rows.isEmpty()) return
        _state.update {
            it.copy(
                hand = rows.map { p ->
                    RemoveHandItem(
                        inventoryItemId = p.inventoryItemId,
                        skuId = p.skuId,
                        skuCode = p.skuCode,
                        productName = p.productName,
                        locationId = p.locationId,
                        locationCode = p.locationCode,
                        ownerName = p.ownerName,
                        ownerCompanyId = null,
                        qtyAvailable = p.qtyAvailable,
                        qtyAllocated = p.qtyAllocated,
                        qty = p.qtyOnHand
                    )
                }
            )
        }
    }

    /** Empties the hand without physical moves. */
    fun onReturn() {
        // No server call is made; the placements list is unchanged because taking never altered
        // it.
        _state.update { it.copy(hand = emptyList(), expandedItemId = null) }
    }

    /**
     * Acts as a toggle: passing the id that is already expanded collapses it, and passing null
     * always collapses.
     */
    fun onExpandItem(itemId: String?) { _state.update { it.copy(expandedItemId = if (it.expandedItemId == itemId) null else itemId) } }

    /** Writes off every item in hand with one adjust each; written-off items leave the hand unless rights are denied. */
    fun onListenAdjust(reason: AdjustReason) {
        // The hand is snapshotted here. Items added while the coroutine runs are not adjusted and
        // stay, because the final filter removes only snapshot members.
        val hand = _state.value.hand
        if (hand.isEmpty()) return
        // The reason sheet closes immediately, before any network work starts.
        _state.update { it.copy(showReasonSheet = false) }
        viewModelScope.launch {
            var denied = false
            var failure: String? = null
            val failed = ArrayList<RemoveHandItem>()
            // Items are adjusted one after another. Once a Denied result arrives, the remaining
            // items are skipped.
            hand.forEach { item ->
                if (denied) return@forEach
                // A write-off is a negative adjustment of the hand quantity: 3 in hand sends -3
                // for that SKU and location.
                val req = InventoryAdjustRequest(
                    skuId = item.skuId,
                    locationId = item.locationId,
                    quantity = -item.qty,
                    ownerCompanyId = item.ownerCompanyId,
                    reason = reason
                )
                // dispatch receives the operation, a label and a lambda. The lambda gets a key
                // from dispatch and passes it into adjustInventory.
                val r = outbox.dispatch(
                    InventoryAdjustOp(req),
                    context.getString(R.string.remove_write_off)
                ) { key -> repository.adjustInventory(req, key) }
                // Error and Conflict keep only the first message and mark the item failed. Every
                // other result counts as applied.
                when (r) {
                    is WmsResult.Denied -> denied = true
                    is WmsResult.Error -> { failure = failure ?: r.message; failed.add(item) }
                    is WmsResult.Conflict -> { failure = failure ?: r.message; failed.add(item) }
                    else -> Unit
                }
            }
            // On denial the hand is left as it was, and the status explains the missing rights.
            if (denied) {
                _state.update {
                    it.copy(
                        statusMessage = context.getString(R.string.remove_no_rights_adjust),
                        statusDetail = context.getString(R.string.remove_no_rights_adjust_detail),
                        statusTone = RemoveTone.Error
                    )
                }
                _feedback.tryEmit(ScanOutcome.ERROR)
                return@launch
            }
            // Example: hand A, B, C where B fails. The hand becomes B plus anything added
            // meanwhile, and the status shows B's message in Error tone. Membership checks rely on
            // data-class equality.
            _state.update {
                it.copy(
                    hand = it.hand.filterNot { h -> h in hand && h !in failed },
                    statusMessage = failure ?: context.getString(R.string.remove_write_off),
                    statusDetail = null,
                    statusTone = if (failed.isEmpty()) RemoveTone.Success else RemoveTone.Error
                )
            }
            // APPLIED only when no item failed.
            _feedback.tryEmit(if (failed.isEmpty()) ScanOutcome.APPLIED else ScanOutcome.ERROR)
        }
    }

    /**
     * Toggle: selecting the already selected batch clears it.
     */
    fun onSelectBatch(batchKey: String) { _state.update { it.copy(selectedBatchKey = if (it.selectedBatchKey == batchKey) null else batchKey) } }

    /** Cancels the selected receipt batch; not available offline. */
    fun onStornoSelectedBatch() {
        // This snapshot supplies both the batch key and the source reloaded after a successful
        // storno.
        val s = _state.value
        val key = s.selectedBatchKey ?: return
        // Offline is set by loadBatches and cleared by its next successful load; storno stays
        // blocked meanwhile.
        if (s.offline) return
        // Unlike the adjusts and transfers, the storno calls the repository directly rather than
        // through the outbox.
        viewModelScope.launch {
            // batchesLoading doubles as the busy flag during the storno, and the confirm sheet
            // closes before the call.
            _state.update { it.copy(batchesLoading = true, showConfirmSheet = false) }
            when (val r = repository.stornoReceiptBatch(ReceiptBatchStornoRequest(batchKey = key))) {
                is WmsResult.StornoOk -> {
                    // On success the selection is cleared, and the status reports
                    // r.data.removedQty through the format string.
                    _state.update {
                        it.copy(
                            batchesLoading = false,
                            selectedBatchKey = null,
                            statusMessage = context.getString(R.string.remove_storno, r.data.removedQty),
                            statusDetail = null,
                            statusTone = RemoveTone.Success
                        )
                    }
                    _feedback.tryEmit(ScanOutcome.APPLIED)
                    // Batches reload for the source captured before launch, so the removed batch
                    // leaves the list.
                    val src = s.sourceLocationId
                    loadBatches(src)
                }
                is WmsResult.Denied -> {
                    // Denied shows a rights message and detail in Error tone; the selection stays.
                    _state.update {
                        it.copy(
                            batchesLoading = false,
                            statusMessage = context.getString(R.string.remove_no_rights_batch),
                            statusDetail = context.getString(R.string.remove_no_rights_batch_detail),
                            statusTone = RemoveTone.Error
                        )
                    }
                    _feedback.tryEmit(ScanOutcome.ERROR)
                }
                is WmsResult.Conflict -> {
                    // A conflict shows the server message in Attention tone rather than Error.
                    _state.update {
                        it.copy(
                            batchesLoading = false,
                            statusMessage = r.message,
                            statusTone = RemoveTone.Attention
                        )
                    }
                    _feedback.tryEmit(ScanOutcome.ERROR)
                }
                else -> _state.update { it.copy(batchesLoading = false, statusTone = RemoveTone.Error) }
            }
        }
    }

    /**
     * Each call passes a fresh random UUID as the third argument and null as the second.
     */
    fun onUndo(transactionId: String) {
        viewModelScope.launch {
            // OperationUndone reports success and hides the undo offer. Conflict shows its
            // message. Any other result changes nothing.
            when (val r = repository.undoOperation(transactionId, null, UUID.randomUUID().toString())) {
                is WmsResult.OperationUndone -> {
                    _state.update {
                        it.copy(
                            statusMessage = context.getString(R.string.remove_return),
                            statusTone = RemoveTone.Success,
                            showUndoForTransactionId = null
                        )
                    }
                    // Reloads placements for whatever source is current when the undo completes,
                    // not when it started.
                    loadPlacements(_state.value.sourceLocationId)
                }
                is WmsResult.Conflict -> _state.update {
                    it.copy(statusMessage = r.message, statusTone = RemoveTone.Attention)
                }
                else -> Unit
            }
        }
    }

    /**
     * Opens or closes the write-off reason sheet; onListenAdjust also closes it.
     */
    fun onShowReasonSheet(show: Boolean) { _state.update { it.copy(showReasonSheet = show) } }

    /** Opening the sheet is ignored while storno is disabled; closing always applies. */
    fun onShowConfirmSheet(show: Boolean) { _state.update { if (!show || it.stornoEnabled) it.copy(showConfirmSheet = show) else it } }
    /**
     * Only toggles the exit dialog; leaving is handled by whoever observes the state.
     */
    fun onShowExitConfirm(show: Boolean) { _state.update { it.copy(showExitConfirm = show) } }

    // -- internals --

    private fun resolveSource(code: String) {
        // Starts placement loading and clears the previous placement error before the lookup.
        viewModelScope.launch {
            _state.update { it.copy(placementsLoading = true, placementsError = null) }
            // A resolved location becomes the source. Its display code falls back from code to
            // barcode to the scanned text.
            when (val r = repository.resolveLocationByBarcode(code)) {
                is WmsResult.LocationResolved -> {
                    _state.update {
                        it.copy(
                            sourceLocationId = r.location.id,
                            sourceLocationCode = r.location.code ?: r.location.barcode ?: code
                        )
                    }
                    // loadPlacements sets its own loading flag, and APPLIED is emitted without
                    // waiting for the load.
                    loadPlacements(r.location.id)
                    _feedback.tryEmit(ScanOutcome.APPLIED)
                }
                is WmsResult.NotFound -> {
                    // NotFound shows the scanned code in the message.
                    _state.update {
                        it.copy(
                            placementsLoading = false,
                            statusMessage = context.getString(R.string.wms_stock_location_not_found, code),
                            statusTone = RemoveTone.Error
                        )
                    }
                    _feedback.tryEmit(ScanOutcome.ERROR)
                }
                else -> {
                    // Other results only stop loading and set Error tone, so the previous status
                    // message stays visible.
                    _state.update { it.copy(placementsLoading = false, statusTone = RemoveTone.Error) }
                    _feedback.tryEmit(ScanOutcome.ERROR)
                }
            }
        }
    }

    /**
     * Any result other than LocationResolved is reported as location not found, and nothing is
     * transferred.
     */
    private fun resolveDestAndTransfer(code: String) {
        viewModelScope.launch {
            val dest =
                when (val r = repository.resolveLocationByBarcode(code)) {
                    is WmsResult.LocationResolved -> r.location
                    else -> {
                        _state.update {
                            it.copy(
                                statusMessage = context.getString(R.string.wms_stock_location_not_found, code),
                                statusTone = RemoveTone.Error
                            )
                        }
                        _feedback.tryEmit(ScanOutcome.ERROR)
                        return@launch
                    }
                }

            // Sequential: a failure for one cargo does not cancel its siblings.
            var failure: String? = null
            // Failed items are collected here. The hand snapshot below fixes which items this scan
            // moves.
            val failed = ArrayList<RemoveHandItem>()
            val taken = _state.value.hand
            // One transfer per hand item to the scanned destination. An owner company id goes out
            // only when it is positive; otherwise it is sent as null.
            taken.forEach { item ->
                val req = InventoryTransferRequest(
                    skuId = item.skuId,
                    fromLocationId = item.locationId,
                    toLocationId = dest.id,
                    quantity = item.qty,
                    ownerCompanyId = item.ownerCompanyId?.takeIf { id -> id > 0 },
                    moveReserved = item.moveReserved,
                    toLocationCode = code,
                    reason = MOVE_REASON
                )
                // Same dispatch pattern as the write-off, with the destination-scan label.
                val r = outbox.dispatch(
                    InventoryTransferOp(req),
                    context.getString(R.string.remove_scan_dest)
                ) { key -> repository.transferInventory(req, key) }
                // Here Denied counts as an ordinary failure for that item, unlike in
                // onListenAdjust, where it aborts the loop.
                val message =
                    when (r) {
                        is WmsResult.Error -> r.message
                        is WmsResult.Denied -> r.message
                        is WmsResult.Conflict -> r.message
                        else -> null
                    }
                // Only the first failure message is kept for the status line.
                if (message != null) {
                    failure = failure ?: message
                    failed.add(item)
                }
            }
            // The failed items stay in the hand so they can be retried against another
            // destination.
            _state.update {
                // Removes only snapshot items that did not fail; the tone follows whether any
                // message was seen.
                it.copy(
                    hand = it.hand.filterNot { h -> h in taken && h !in failed },
                    statusMessage = failure ?: context.getString(R.string.remove_scan_dest),
                    statusTone = if (failure != null) RemoveTone.Error else RemoveTone.Success
                )
            }
            // Feedback mirrors the status: ERROR if any transfer failed, otherwise APPLIED.
            _feedback.tryEmit(if (failure != null) ScanOutcome.ERROR else ScanOutcome.APPLIED)
            loadPlacements(_state.value.sourceLocationId) // the hall no longer carries what moved
        }
    }

    /**
     * With no source set, this is a no-op, so callers may pass a possibly null id.
     */
    private fun loadPlacements(locationId: String?) {
        if (locationId == null) return
        viewModelScope.launch {
            _state.update { it.copy(placementsLoading = true) }
            // Success replaces the placements and clears the error. Denied keeps the old list but
            // shows the server message.
            when (val r = repository.placements(locationId)) {
                is WmsResult.PlacementsLoaded -> _state.update {
                    it.copy(placementsLoading = false, placementsError = null, placements = r.items)
                }
                is WmsResult.Denied -> _state.update {
                    it.copy(
                        placementsLoading = false,
                        placementsError = r.message,
                        statusMessage = r.message,
                        statusTone = RemoveTone.Error
                    )
                }
                else -> _state.update {
                    // Other failures keep only cached rows of this location, dropping rows left
                    // from a previous cell. The refusal text becomes both the error and the
                    // status.
                    it.copy(
                        placementsLoading = false,
                        placements = it.placements.filter { p -> p.locationId == locationId },
                        placementsError = r.refusal(context),
                        statusMessage = r.refusal(context),
                        statusTone = RemoveTone.Error
                    )
                }
            }
        }
    }

    /**
     * With no source set, this is a no-op; otherwise it loads the receipt batches of that cell.
     */
    private fun loadBatches(locationId: String?) {
        if (locationId == null) return
        viewModelScope.launch {
            _state.update { it.copy(batchesLoading = true) }
            // The offline flag is cleared only by a successful BatchList and set only by Offline.
            // Other results leave it and the list untouched.
            when (val r = repository.receiptBatches(locationId)) {
                is WmsResult.BatchList -> _state.update {
                    it.copy(batchesLoading = false, batches = r.data.items, offline = false)
                }
                is WmsResult.Offline -> _state.update { it.copy(batchesLoading = false, offline = true) }
                else -> _state.update { it.copy(batchesLoading = false) }
            }
        }
    }

    /**
     * Holds the fixed reason text sent with every transfer request built in
     * resolveDestAndTransfer.
     */
    companion object {
        /** Reason attached to every transfer of stock taken off the source cell. */
        const val MOVE_REASON = "Снято с полки и перенесено в другое место"
    }
}
