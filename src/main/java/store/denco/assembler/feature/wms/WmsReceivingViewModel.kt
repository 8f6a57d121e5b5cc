/*
 * Drives a warehouse receiving screen: it loads the list of receipts, opens one, and then sends
 * item scans against it, publishing everything through one UiState flow plus a separate stream of
 * scan outcomes. Each entry point that calls the repository returns early while loading is true,
 * sets loading before launching, and clears it when the result arrives. A scan needs an opened
 * receipt and a confirmed owner. Each scan is first enqueued and claimed in the optional outbox
 * under a fresh key, then marked done or released depending on the server result. All failures go
 * through fail, which clears loading, stores the error and emits ERROR feedback.
 */
package store.denco.assembler.feature.wms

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
import store.denco.assembler.core.asError
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.ReceiptScanOp
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.ReceiptDetailOut
import store.denco.assembler.data.wms.ReceiptOut
import store.denco.assembler.data.wms.ScanRequest
import store.denco.assembler.data.wms.ScanResponse
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

/**
 * Receiving operator flow:
 *
 *  1. Pick one of the receipts offered by the WMS
 *  2. Scan items against it
 *
 * Offline contract: a scan that fails to reach the server is kept in the
 * outbox and acknowledged optimistically to the operator.
 *
 * Two operator gates sit in front of scanning:
 *  1. Owner-company: the receipt's owner must be confirmed before any
 *     scan.
 *  2. Quantity: default 1, reset to 1 after each accepted scan.
 */
class WmsReceivingViewModel @Inject constructor(
    private val repository: WmsRepository,
    @ApplicationContext private val context: Context,
    private val outbox: Outbox? = null,
) : ViewModel() {

    enum class Step { PickReceipt, ScanItem, Done }

    /**
     * One snapshot of the screen; scannedCount sums the quantities of scans counted as accepted
     * rather than counting scans, warning holds either the server's scan warning or the offline
     * notice, and ownerCompanyId is copied from the opened receipt.
     */
    data class UiState(
        val step: Step = Step.PickReceipt,
        val loading: Boolean = false,
        val receipts: List<ReceiptOut> = emptyList(),
        val receipt: ReceiptDetailOut? = null,
        val quantity: Int = 1,
        val lastScan: ScanResponse? = null,
        val scannedCount: Int = 0,
        val ownerCompanyId: Int? = null,
        val ownerConfirmed: Boolean = false,
        val warning: String? = null,
        val error: OperatorError? = null,
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /** Scan feedback signal for the screen. */
    private val _feedback = MutableSharedFlow<ScanOutcome>(
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * tryEmit never suspends here: the extra buffer of 4 with DROP_OLDEST drops the oldest pending
     * outcome when a collector falls behind, and with no collector at all the outcomes are simply
     * not delivered.
     */
    val feedback: SharedFlow<ScanOutcome> = _feedback.asSharedFlow()

    init {
        /**
         * Loading starts as soon as the view model is created, so the screen first shows the
         * loading flag and then the receipt list or an error.
         */
        loadReceipts()
    }

    fun loadReceipts() {
        // A second call while any request is in flight is ignored rather than queued.
        if (_uiState.value.loading) return
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // Any result other than a loaded list goes through asError with a load-specific
            // fallback message, and the current step is left as it is.
            when (val result = repository.listReceipts()) {
                is WmsResult.ReceiptsLoaded -> _uiState.update {
                    // Forces the step back to PickReceipt; the previously opened receipt stays in
                    // state until another one is opened.
                    it.copy(loading = false, receipts = result.receipts, step = Step.PickReceipt, error = null)
                }
                else -> fail(
                    result.asError(
                        context,
                        OperatorError(
                            context.getString(R.string.wms_receiving_load_what),
                            context.getString(R.string.wms_container_load_next),
                        ),
                    ),
                )
            }
        }
    }

    /**
     * Opens the receipt picked from the list; a receipt that no longer
     * exists gets its own operator error.
     */
    fun openReceipt(id: String) {
        // Shares the loading guard with listing and scanning, so opening is ignored while a scan
        // or load is pending.
        if (_uiState.value.loading) return
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.receiptDetail(id)) {
                is WmsResult.ReceiptDetail -> _uiState.update {
                    // Opening a receipt resets every per-receipt field: the count, the last scan,
                    // the quantity and the owner gate, which must be confirmed again even for the
                    // same receipt.
                    it.copy(
                        loading = false,
                        receipt = result.receipt,
                        step = Step.ScanItem,
                        scannedCount = 0,
                        lastScan = null,
                        quantity = 1,
                        ownerCompanyId = result.receipt.ownerCompanyId,
                        ownerConfirmed = false,
                        warning = null,
                        error = null,
                    )
                }
                is WmsResult.NotFound -> fail(
                    OperatorError(
                        context.getString(R.string.wms_receiving_not_found_what),
                        context.getString(R.string.wms_receiving_not_found_next),
                    ),
                )
                else -> fail(
                    result.asError(
                        context,
                        OperatorError(
                            context.getString(R.string.wms_receiving_open_what),
                            context.getString(R.string.wms_receiving_open_next),
                        ),
                    ),
                )
            }
        }
    }

    fun setQuantity(quantity: Int) {
        // Values below 1 are ignored without any error; for example, setQuantity(0) leaves the
        // previous quantity in place.
        if (quantity >= 1) _uiState.update { it.copy(quantity = quantity) }
    }

    /** Operator confirms the receipt's owner company. */
    fun confirmOwner() {
        // Confirmation counts only once a receipt is open; clearing the error removes a previous
        // owner-gate message.
        if (_uiState.value.step != Step.ScanItem) return
        _uiState.update { it.copy(ownerConfirmed = true, error = null) }
    }

    fun onScan(barcode: String) {
        // With no opened receipt, the scan is dropped without feedback or error.
        val receipt = _uiState.value.receipt ?: return
        if (barcode.isBlank() || _uiState.value.loading) return
        // An unconfirmed owner turns every scan into an operator error and ERROR feedback, and
        // nothing is queued or sent.
        if (!_uiState.value.ownerConfirmed) {
            fail(
                OperatorError(
                    context.getString(R.string.wms_receiving_owner_gate_what),
                    context.getString(R.string.wms_receiving_owner_gate_next),
                ),
            )
            return
        }
        // The quantity is read before launching, so a later setQuantity cannot change a scan that
        // is already running.
        val qty = _uiState.value.quantity
        // Setting loading here blocks further scans until this one resolves, which keeps scans
        // strictly one at a time.
        _uiState.update { it.copy(loading = true, error = null) }

        viewModelScope.launch {
            // The same key identifies the queued outbox entry and the live
            // request. The label makes the entry readable in the queue.
            val key = UUID.randomUUID().toString()
            // The label is built from the first 8 characters of the receipt id, the barcode and
            // the quantity, and the entry is grouped under "receipt:" plus the receipt id; when no
            // outbox is injected, all of these outbox calls are skipped and only the live call
            // runs.
            outbox?.enqueue(
                key,
                key,
                ReceiptScanOp(receipt.id, ScanRequest(barcode, qty)),
                context.getString(
                    R.string.wms_receiving_outbox_label,
                    receipt.id.take(8),
                    barcode,
                    qty,
                ),
                "receipt:${receipt.id}",
            )
            // Claim the queued entry before making the live call.
            outbox?.claim(key)
            // The same key goes to the repository, so the live request and the queued entry carry
            // one identifier.
            when (val result = repository.scanReceipt(receipt.id, barcode, qty, key)) {
                is WmsResult.ReceiptScanned -> {
                    outbox?.done(key)
                    _uiState.update {
                        _feedback.tryEmit(ScanOutcome.ACCEPTED)
                        // Example: with scannedCount 3 and quantity 2, an accepted scan gives 5
                        // and resets the quantity to 1.
                        it.copy(
                            loading = false,
                            lastScan = result.scan,
                            scannedCount = it.scannedCount + qty,
                            quantity = 1,
                            warning = result.scan.warning,
                            error = null,
                        )
                    }
                }
                is WmsResult.NotFound -> {
                    // The item is unknown; the queued entry is retired, not released.
                    outbox?.done(key)
                    fail(
                        OperatorError(
                            context.getString(R.string.wms_receiving_item_not_found_what),
                            context.getString(R.string.wms_receiving_item_not_found_next),
                        ),
                    )
                }
                is WmsResult.Offline, is WmsResult.ServerError ->
                    // Leave the entry queued and acknowledge optimistically.
                    {
                        // Release hands the entry back to the queue for a later send instead of
                        // retiring it.
                        outbox?.release(key)
                        // The operator gets the same ACCEPTED signal as for a live success, and
                        // only the offline warning tells the two apart.
                        _feedback.tryEmit(ScanOutcome.ACCEPTED)
                        _uiState.update {
                            // lastScan is left unchanged because there is no server response to
                            // show.
                            it.copy(
                                loading = false,
                                scannedCount = it.scannedCount + qty,
                                quantity = 1,
                                warning = context.getString(
                                    R.string.wms_receiving_offline_warning,
                                ),
                                error = null,
                            )
                        }
                    }
                else -> {
                    // Rejected scan; the queued entry is retired.
                    outbox?.done(key)
                    // Covers every other result, such as a rejection, with a scan-specific
                    // fallback; like NotFound, the entry was already marked done, so nothing is
                    // retried.
                    fail(
                        result.asError(
                            context,
                            OperatorError(
                                context.getString(R.string.wms_receiving_scan_what),
                                context.getString(R.string.stocktake_sku_retry),
                            ),
                        ),
                    )
                }
            }
        }
    }

    fun reset() {
        // Replaces the whole state, which also drops the open receipt and the owner confirmation,
        // then reloads the list; loading was just reset to false, so the guard in loadReceipts
        // passes.
        _uiState.value = UiState()
        loadReceipts()
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    private fun fail(error: OperatorError) {
        // Every failure, including the owner gate, emits ERROR; step and receipt are kept, so the
        // operator stays where they were, and any warning is cleared so it is not shown next to
        // the error.
        _feedback.tryEmit(ScanOutcome.ERROR)
        _uiState.update { it.copy(loading = false, error = error, warning = null) }
    }
}
