/*
 * Runs the receiving work screen. Every scan enters at onScan, which stops it if a question, stop,
 * over-scan or lookup is open, then sends it to a handler for the current mode. On the shelf path
 * an item is held first, then the place scan is resolved through withLocation or withUnit, and
 * commitScan or commitAdjust builds a request for write. write adds a shift-log entry, moves the
 * screen on, sends the operation through the outbox, and folds the answer back into _state as a
 * queued, settled or refused chip. The state it shares lives in _state, in the session maps (daily
 * counters, continueIn, adjust reasons) and in shiftLog. init must run before the first scan.
 */
package store.denco.assembler.feature.wms.receive

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.auth.JwtRole
import store.denco.assembler.data.offline.StockOperation
import store.denco.assembler.data.offline.StockShiftLog
import store.denco.assembler.data.outbox.BoxBindOp
import store.denco.assembler.data.outbox.InventoryAdjustOp
import store.denco.assembler.data.outbox.LinkedScanOp
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.OutboxOp
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.data.scan.normalizeSupplierBox
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.accessToken
import store.denco.assembler.data.wms.HandlingUnitOut
import store.denco.assembler.data.wms.LinkedScanRequest
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.linkedScan
import store.denco.assembler.data.wms.markBoxDamaged
import store.denco.assembler.data.wms.operationId
import store.denco.assembler.data.wms.refusal
import store.denco.assembler.data.wms.summary
import store.denco.assembler.data.wms.undoReceivingOperation

/**
 * Drives the receiving work screen: scans, writes through the outbox
 * (queued while offline), and the undo chips.
 */
class ReceiveWorkViewModel @Inject constructor(
    internal val repository: WmsRepository,
    internal val outbox: Outbox,
    internal val session: ReceiveSession,
    internal val shiftLog: StockShiftLog,
    private val secureStore: SecureStore,
    internal val overApi: OverScanApi,
    @ApplicationContext internal val context: Context,
) : ViewModel() {

    internal var boxesJob: Job? = null
    /**
     * Non-null means a client adjustment session. While it is set, enableAdjust and disableAdjust
     * do nothing, and closeSession closes that client in the session.
     */
    internal var clientId: Int? = null
    /**
     * Makes sure the outbox status is collected only once per ViewModel. It is also part of init's
     * early-return check, so the first init call never returns early.
     */
    private var reporterStarted = false

    internal val _state = MutableStateFlow(ReceiveWorkUiState())
    val state: StateFlow<ReceiveWorkUiState> = _state.asStateFlow()

    /**
     * The user key is read again on each shift-log emission, so rows are filtered for whoever
     * holds the token at that moment. The list is cut to the first HISTORY_ROWS rows in the order
     * the log gives them.
     */
    init {
        viewModelScope.launch {
            shiftLog.items
                .map { ops -> ops.filter { op -> op.userKey == userKey() }.take(HISTORY_ROWS) }
                .collect { rows -> _state.update { it.copy(history = rows) } }
        }
    }

    /**
     * Empty until init runs; commitScan's continue-in bookkeeping skips an empty receipt id.
     */
    internal var receiptId: String = ""
    /**
     * Computed once when the ViewModel is built, from the application context.
     */
    internal val deviceId: String = stableDeviceId(context)

    /** Who this session writes under. */
    internal fun userKey(): String = JwtRole.userKey(secureStore.accessToken).orEmpty()

    /**
     * Calling init again with the same receipt, client and mode after the reporter has started
     * changes nothing. Any other call rebuilds the whole UI state, which drops the held item,
     * holder, chip and target.
     */
    fun init(id: String, mode: ReceiveMode, scan: String? = null, client: Int? = null) {
        if (receiptId == id && clientId == client && _state.value.mode == mode && reporterStarted) return
        receiptId = id
        clientId = client
        _state.update {
            // A client session always opens in SHELF mode, whatever mode is passed. Its adjustment
            // comes from session.clientAdjust rather than from the per-receipt adjust reasons.
            if (client != null) {
                // Client adjustment: shelf mode, scope and reason come from the client.
                ReceiveWorkUiState(
                    mode = ReceiveMode.SHELF,
                    adjust = session.clientAdjust[client],
                    client = session.clients[client],
                    today = session.today[ReceiveMode.SHELF] ?: 0,
                )
            } else {
                // The adjust choice and title are looked up by receipt id, so a choice made
                // through enableAdjust comes back when the same receipt is opened again.
                ReceiveWorkUiState(
                    mode = mode,
                    adjust = session.adjustReasons[id],
                    receiptTitle = session.titles[id],
                    today = session.today[mode] ?: 0,
                )
            }
        }
        // The optional scan runs last, so it is routed by the mode that was just written into
        // _state.
        startQueueReporter()
        loadBoxes()
        if (mode == ReceiveMode.PUT) loadPutLines()
        if (scan != null) onScan(scan)
    }

    fun closeSession() {
        clientId?.let { session.closeClient(it) }
    }

    /* ----- scan entry: the whole screen listens here ----- */

    fun onScan(raw: String) {
        // A blank scan is ignored without clearing the current error or flash.
        if (raw.isBlank()) return
        // This snapshot is taken before flash and error are cleared below, and it is the one
        // passed to the mode handlers.
        val s = _state.value
        // An open other-pallet question is kept; any other open question,
        // a stop or an over-scan blocks the scan.
        if (s.question is OnOtherPallet) keepOnOtherPallet()
        else if (s.question != null || s.stop || s.over != null) return
        // busy is set while resolving runs a lookup. A scan that arrives during it is turned away
        // with a message; it is not queued.
        if (s.busy) {
            showError(context.getString(R.string.rcv_busy))
            return
        }
        // A new scan clears the previous flash and error.
        _state.update { it.copy(flash = null, error = null, stop = false) }
        val cls = classifyScan(raw)

        when (s.mode) {
            ReceiveMode.SHELF, ReceiveMode.PUT -> {
                // Open put lines take the scan first.
                if (s.putFlow) {
                    putScan(raw, cls, s)
                    return
                }
                shelfScan(raw, cls, s)
            }

            ReceiveMode.BOX -> {
                boxScan(raw, cls, s)
            }

            ReceiveMode.PALLET -> {
                palletScan(raw, cls, s)
            }

            ReceiveMode.UNPACK -> {
                unpackScan(raw, cls, s)
            }
        }
    }

    /**
     * Only valid choices are taken, and never in a client session, where the adjustment is fixed
     * by the client. The choice is also stored per receipt in the session.
     */
    fun enableAdjust(choice: AdjustChoice) {
        if (choice.valid && clientId == null) {
            session.adjustReasons[receiptId] = choice
            _state.update { it.copy(adjust = choice) }
        }
    }

    /**
     * Does nothing in a client session, so the client's adjustment cannot be switched off.
     */
    fun disableAdjust() {
        if (clientId == null) {
            session.adjustReasons.remove(receiptId)
            _state.update { it.copy(adjust = null) }
        }
    }

    /**
     * Applies only while something is held in a mode that puts goods. Clearing the question also
     * dismisses the NotInReceipt question that write raises, and the next place scan then sends
     * add_line with this reason.
     */
    fun markSurplus(reason: DiscrepancyReason) {
        if (_state.value.held != null && _state.value.mode.putsGoods) {
            _state.update { it.copy(surplusReason = reason, question = null) }
        }
    }

    /**
     * Only the held item, surplus and question are dropped; holder, target and chip stay. With a
     * holder open the step goes back to SCAN_NEXT, otherwise to SCAN_WHAT.
     */
    fun releaseHands() {
        _state.update {
            it.copy(
                step = if (it.holder != null) WorkStep.SCAN_NEXT else WorkStep.SCAN_WHAT,
                held = null,
                surplusReason = null,
                question = null,
            )
        }
    }

    /**
     * The set-aside chip has no operation id, so undoLast cannot match it.
     */
    fun setAside() {
        releaseHands()
        _state.update { it.copy(chip = ChipData(context.getString(R.string.rcv_set_aside), null)) }
    }

    /**
     * Quantities below 1 are ignored. For example, 20 is applied at once, while 25 opens a
     * ConfirmQty question whose answer comes back through confirmQty.
     */
    fun setQty(qty: Int) {
        if (_state.value.held != null && qty >= 1) {
            if (qty > QTY_ASK_ABOVE) {
                _state.update { it.copy(question = Question.ConfirmQty(qty)) }
            } else {
                confirmQty(qty)
            }
        }
    }

    /**
     * held is not checked here: with nothing held, held stays null and only the question is
     * closed.
     */
    fun confirmQty(qty: Int) {
        _state.update { it.copy(held = it.held?.copy(qty = qty), question = null) }
    }

    /**
     * The released note replaces the chip only when a holder was open; otherwise the existing chip
     * stays.
     */
    fun releaseHolder() {
        _state.update { st ->
            val released = st.holder?.let {
                ChipData(context.getString(R.string.rcv_holder_released, it.displayName), null)
            }
            st.copy(
                step = WorkStep.SCAN_WHAT,
                held = null,
                holder = null,
                packed = 0,
                chip = released ?: st.chip,
            )
        }
    }

    /**
     * Clearing stop is what lets onScan accept scans again after a blocking error.
     */
    fun clearError() {
        _state.update { it.copy(error = null, stop = false) }
    }

    /**
     * The chip's operation id is set only once the server has written the operation, so a queued
     * or refused chip cannot be undone. An adjustment chip with a matching id is reversed through
     * undoAdjust instead.
     */
    fun undoLast(operationId: String) {
        val chip = _state.value.chip
        if (chip != null && chip.adjust && chip.operationId == operationId) {
            undoAdjust(chip, operationId)
            return
        }
        // On success the chip is replaced by one with no operation id, so the same operation
        // cannot be undone twice from it.
        viewModelScope.launch {
            when (val result = repository.undoReceivingOperation(operationId)) {
                is WmsResult.UndoDone -> _state.update {
                    it.copy(
                        flash = null,
                        chip = ChipData(context.getString(R.string.rcv_undone, result.result.instruction), null),
                        error = null,
                    )
                }

                is WmsResult.Offline -> showError(context.getString(R.string.rcv_offline_not_undone), stop = true)

                else -> showError(context.getString(R.string.rcv_cannot_undo, result.refusal(context)), stop = true)
            }
        }
    }

    /** An adjustment is undone by a reversal; the chip swaps its before and after. */
    private fun undoAdjust(chip: ChipData, transactionId: String) {
        // A fresh random id goes with each reversal call.
        viewModelScope.launch {
            when (val result = repository.undoOperation(transactionId, null, UUID.randomUUID().toString())) {
                is WmsResult.OperationUndone -> _state.update { st ->
                    if (st.chip?.operationId == transactionId) {
                        // The chip is rewritten only if it still shows this transaction, so a
                        // newer chip is not overwritten. before and after are swapped to show the
                        // reversal, and the null operation id stops a second undo.
                        st.copy(
                            chip = chip.copy(
                                label = context.getString(R.string.stk_undone, chip.label),
                                operationId = null,
                                undone = true,
                                before = chip.after,
                                after = chip.before,
                            ),
                            error = null,
                        )
                    } else {
                        st
                    }
                }

                is WmsResult.Offline -> showError(context.getString(R.string.rcv_offline_not_undone), stop = true)

                else -> showError(context.getString(R.string.rcv_cannot_undo, result.refusal(context)), stop = true)
            }
        }
    }

    /* ----- SHELF: item, then its place ----- */

    private fun shelfScan(raw: String, cls: ScanClass, s: ReceiveWorkUiState) {
        // Both SKU candidates and marking codes count as items.
        val isItem = cls == ScanClass.SKU_CANDIDATE || cls == ScanClass.MARKING_CODE
        val held = s.held

        // Nothing in hand: an item starts the loop; a shelf has nothing to act on.
        if (held == null) {
            if (isItem) {
                // The item is shown as held and the step moves to SCAN_WHERE before identify runs,
                // so the screen reacts at once.
                _state.update {
                    it.copy(
                        step = WorkStep.SCAN_WHERE,
                        held = HeldItem(raw, itemLabel(context, raw)),
                    )
                }
                identify(raw)
                return
            }
            // A place scanned with empty hands gets its own hint; any other non-item gets the text
            // for its scan class.
            showError(
                if (cls == ScanClass.LOCATION) {
                    context.getString(R.string.rcv_shelf_scan_item_first)
                } else {
                    notItemText(context, cls)
                },
            )
            return
        }

        // Holding: the same item adds more, anything else is the place.
        if (isItem && raw == held.barcode) {
            // Each repeat scan of the held barcode adds one to the held quantity.
            _state.update { it.copy(held = held.copy(qty = held.qty + 1)) }
            return
        }
        // A different item while holding is refused, and the held item stays as it is.
        if (isItem) {
            showError(context.getString(R.string.rcv_held_scan_shelf_for_them, held.displayName, held.qty))
            return
        }
        // Adjustment: the place scan posts an inventory adjustment.
        if (cls == ScanClass.LOCATION && s.adjust != null) {
            withLocation(raw) { commitAdjust(held, it, s.adjust) }
            return
        }
        if (cls == ScanClass.LOCATION) {
            withLocation(raw) { commitScan(held, it) }
            return
        }
        // Adjustment into a handling unit: the unit stands in as the place.
        if (cls == ScanClass.HANDLING_UNIT && s.adjust != null) {
            withUnit(raw) { unit ->
                val asLocation = TargetLocation(
                    barcode = raw,
                    displayCode = huLabel(context, unit.huType, unit.code),
                    huId = unit.id,
                    code = unit.code,
                    container = true,
                )
                commitAdjust(held, asLocation, s.adjust)
            }
            return
        }
        showError(context.getString(R.string.rcv_held_scan_shelf, held.displayName))
    }

    /**
     * The owning company comes from the client, else from the receipt's owner. Without one, the
     * scan stops with an error and the item stays held.
     */
    private suspend fun commitAdjust(held: HeldItem, target: TargetLocation, adjust: AdjustChoice) {
        val companyId = _state.value.client?.companyId ?: session.owners[receiptId]?.companyId
        if (companyId == null) {
            showError(context.getString(R.string.stk_adjust_no_owner), stop = true)
            return
        }
        // The SKU lookup needs the server. Offline, the write is not queued; a blocking error asks
        // for the place to be rescanned while the item is still held.
        when (val sku = repository.resolveSkuByBarcode(held.barcode)) {
            is WmsResult.SkuResolved -> {
                val request = adjustRequest(sku.sku.id, held.qty, companyId, adjust, target)
                // adjust = true marks the chip so undoLast sends it to undoAdjust, and write takes
                // the transaction id from the AdjustOk result.
                write(
                    op = InventoryAdjustOp(request),
                    what = "${sku.sku.name} ×${held.qty}",
                    where = target.displayCode,
                    whereLong = target.longName,
                    verb = context.getString(R.string.remark_state_done_title),
                    count = held.qty,
                    restore = { it.copy(step = WorkStep.SCAN_WHERE, held = held) },
                    next = {
                        it.copy(step = WorkStep.SCAN_WHAT, held = null, target = target)
                    },
                    adjust = true, // the chip opens undoable as an adjustment
                    call = { tid -> repository.adjustInventory(request, tid) },
                )
            }

            is WmsResult.Offline -> {
                showError(context.getString(R.string.rcv_offline_rescan), stop = true)
            }

            else -> {
                showError(context.getString(R.string.stk_item_unknown))
            }
        }
    }

    /**
     * With no surplus marked, the unlisted policy is "reject", so the server refuses an item that
     * is not on the receipt. write turns that refusal into the NotInReceipt question.
     */
    private fun commitScan(held: HeldItem, target: TargetLocation) {
        val s = _state.value
        val surplusReason = s.surplusReason
        // A marked surplus adds the line; otherwise the item is rejected.
        val action = if (s.surplusReason != null) "add_line" else "reject"
        // Each commit gets a new client scan id.
        val request = LinkedScanRequest(
            barcode = held.barcode, quantity = held.qty,
            locationId = target.locationId, handlingUnitId = target.huId,
            clientScanId = UUID.randomUUID().toString(),
            unlistedPolicy = action,
            discrepancyReason = surplusReason?.name,
        )
        // The after hook adds up quantities per container code. For example, 3 then 2 into the
        // same box gives 5; a following 4 into another box starts over at 4.
        write(
            op = LinkedScanOp(receiptId, request),
            what = "${held.displayName} ×${held.qty}",
            where = target.displayCode,
            whereLong = target.longName,
            verb = context.getString(R.string.remark_state_done_title),
            count = held.qty,
            // Back on the place step with the item still held — the fix is to
            // scan where it SHOULD go.
            restore = { it.copy(step = WorkStep.SCAN_WHERE, held = held) },
            next = {
                it.copy(step = WorkStep.SCAN_WHAT, held = null, target = target, surplusReason = null)
            },
            after = { state, result ->
                // A container place remembers what went in, for continuing in the next mode.
                val code = target.code ?: target.barcode
                if (target.container && receiptId.isNotEmpty() && (result.isQueued || result.isWritten)) {
                    val prior = session.continueIn[receiptId]?.takeIf { it.code == code }?.qty ?: 0
                    session.continueIn[receiptId] =
                        ContinueRef(code, prior + held.qty, System.currentTimeMillis().hhmm())
                }
                state
            },
            call = { tid -> repository.linkedScan(receiptId, request, tid) },
        )
    }

    /* ----- the write engine shared by both steps ----- */

    /**
     * Sends [op] through the outbox under [id]. Unless [awaitServer], the
     * screen moves on at once with a flash and a chip; the server's answer
     * then marks the chip queued, settled or refused.
     */
    internal fun write(
        op: OutboxOp,
        what: String,
        where: String,
        verb: String,
        next: (ReceiveWorkUiState) -> ReceiveWorkUiState,
        whereLong: String = where,
        count: Int = 1,
        restore: (ReceiveWorkUiState) -> ReceiveWorkUiState = { it },
        done: (ReceiveWorkUiState, WmsResult) -> ReceiveWorkUiState = { st, _ -> st },
        adjust: Boolean = false,
        awaitServer: Boolean = false,
        after: (ReceiveWorkUiState, WmsResult) -> ReceiveWorkUiState = { st, _ -> st },
        id: String = UUID.randomUUID().toString(),
        call: suspend (operationId: String) -> WmsResult,
    ) {
        // This label is used for the chip, the outbox entry and the shift-log record.
        val label = "$what → $where"
        val flash = FlashData(verb, what, whereLong)
        // The record is built from the held item now, before next() clears the hands.
        val operation = record(id, label, _state.value.held, where, count)

        // Without awaitServer the screen moves on before the answer. With it, painting waits for a
        // queued or written result that was applied.
        if (!awaitServer) {
            writePaint(next, flash, label, id, adjust, operation)
        }
        viewModelScope.launch {
            // A queued result means the outbox kept the operation for later sending under the same
            // id.
            val result = dispatch(outbox, op, label, id = id, call = call)
            // Box and pallet writes may land without being applied; anything
            // else that landed counts as applied.
            val applied = (result as? WmsResult.BoxBound)?.result?.applied
                ?: (result as? WmsResult.BoxAccepted)?.result?.applied
                ?: (result as? WmsResult.BoxCounted)?.result?.applied
                ?: (result as? WmsResult.PalletBound)?.result?.applied
                ?: true
            // The daily counter goes up by count, so holding 4 adds 4. Writes that were refused,
            // or landed without being applied, add nothing. The mode is read when the result
            // arrives.
            if ((result.isQueued || result.isWritten) && applied) {
                session.today[mode()] = (session.today[mode()] ?: 0) + count
                if (awaitServer) writePaint(next, flash, label, id, adjust, operation)
            }
            // An adjustment settles under its transaction id; other results use their operation
            // id.
            val settledId = (result as? WmsResult.AdjustOk)?.out?.transactionId
                ?: result.operationId()
            // A result with no id that was neither queued nor written marks the shift-log entry
            // rejected. A queued entry with no id is left as it is.
            if (settledId == null) {
                if (!result.isQueued && !result.isWritten) shiftLog.reject(id)
            } else {
                shiftLog.settle(id, settledId)
            }
            // The chip belongs to this write only while its local id matches. A later write may
            // already have replaced it, and then the chip is not touched.
            _state.update { st ->
                val mine = st.chip?.localId == id
                val todayNow = session.today[st.mode] ?: 0
                // The branches are checked in order: queued, written but not applied, written,
                // then refused. Each branch's state then passes through after and overAfter.
                when {
                    // Kept for retry in order; the chip says so.
                    result.isQueued -> {
                        val marked = if (mine) st.copy(chip = st.chip?.copy(pending = true)) else st
                        marked.copy(today = todayNow)
                    }

                    // Landed but not applied: the server's note is the feedback.
                    result.isWritten && !applied -> next(st).copy(
                        flash = null,
                        chip = ChipData(result.summary() ?: label, null, warn = true),
                        error = null,
                    )

                    // A settled chip takes the server summary and the id that undoLast needs, plus
                    // the before and after amounts for an adjustment.
                    result.isWritten -> {
                        val settled = done(st, result).copy(today = todayNow)
                        val out = (result as? WmsResult.AdjustOk)?.out
                        if (mine) {
                            settled.copy(
                                chip = settled.chip?.copy(
                                    label = result.summary() ?: label,
                                    operationId = out?.transactionId ?: result.operationId(),
                                    before = out?.before,
                                    after = out?.after,
                                ),
                            )
                        } else {
                            settled
                        }
                    }

                    else -> {
                        // A refused write gives the item back when the hands were already empty.
                        val rolled = if (st.held == null && st.step == WorkStep.SCAN_WHAT) restore(st) else st
                        val rejection = result.refusal(context)
                        // A refused linked scan with an item held, no surplus reason and the
                        // not-in-receipt text opens a question instead of an error. Answering it
                        // through markSurplus lets the next place scan add the line.
                        val notInReceipt =
                            op is LinkedScanOp && rolled.held != null && rolled.surplusReason == null &&
                                rejection.contains(context.getString(R.string.protocol_receiving_not_in_receipt))
                        // Only a box-bind operation refused with the box-bound-elsewhere conflict
                        // code becomes the BoxBoundElsewhere question.
                        val conflict =
                            (result as? WmsResult.Conflict)?.takeIf { it.code == CODE_BOX_BOUND_ELSEWHERE }
                        val bindOp = op as? BoxBindOp
                        val boundElsewhere = if (bindOp != null && conflict != null) {
                            Question.BoxBoundElsewhere(bindOp.request, where, conflict.message, conflict.holder)
                        } else {
                            null
                        }
                        // A plain refusal shows the reason and sets stop, which blocks scans until
                        // clearError runs.
                        val plain = !notInReceipt && boundElsewhere == null
                        rolled.copy(
                            flash = null,
                            chip = if (mine) st.chip?.copy(pending = false, refused = true) else st.chip,
                            error = if (plain) {
                                context.getString(R.string.rcv_not_written_reason, rejection)
                            } else {
                                null
                            },
                            question = boundElsewhere
                                ?: if (notInReceipt) Question.NotInReceipt else rolled.question,
                            stop = plain,
                        )
                    }
                }.let { overAfter(op, what, after(it, result), result) }
            }
        }
    }

    /** Moves the screen on with the flash and a fresh chip for the write. */
    private fun writePaint(
        next: (ReceiveWorkUiState) -> ReceiveWorkUiState,
        flash: FlashData,
        label: String,
        id: String,
        adjust: Boolean,
        operation: StockOperation,
    ) {
        // next runs on the latest state inside update. The new chip carries the local id that
        // write later matches, and the code of the place the state moved to.
        _state.update { current ->
            val moved = next(current)
            moved.copy(
                flash = flash,
                chip = ChipData(
                    label, null, localId = id, adjust = adjust,
                    code = moved.target?.code,
                ),
                error = null,
            )
        }
        // The shift-log add runs in its own coroutine, so painting does not wait for it.
        viewModelScope.launch { shiftLog.add(operation) }
        viewModelScope.launch {
            // After FLASH_MS the flash is cleared only if it is still the same flash, so a newer
            // flash is not wiped.
            delay(FLASH_MS)
            _state.update { if (it.flash == flash) it.copy(flash = null) else it }
        }
    }

    private fun mode() = _state.value.mode

    /* ----- locations: the place scan IS the resolve ----- */

    /**
     * Resolves [raw] to a place and hands it on; a failed lookup shows why.
     */
    internal fun withLocation(raw: String, then: suspend (TargetLocation) -> Unit) = resolving {
        // The lookup uses the normalized scan, while the target keeps the raw barcode. The code
        // falls back from the location code to its barcode, then to the normalized scan.
        when (val location = repository.resolveLocationByBarcode(normalizeScan(raw))) {
            is WmsResult.LocationResolved -> {
                val code = location.location.code ?: location.location.barcode ?: normalizeScan(raw)
                then(
                    TargetLocation(
                        barcode = raw,
                        displayCode = placeShort(context, code),
                        locationId = location.location.id,
                        longName = placeLong(context, code),
                        code = code,
                    ),
                )
            }

            is WmsResult.Offline -> {
                // Offline lookups block with a rescan message; nothing is queued, and the held
                // item stays.
                showError(context.getString(R.string.rcv_offline_rescan), stop = true)
            }

            else -> {
                showError(context.getString(R.string.rcv_place_not_found))
            }
        }
    }

    /* ----- handling units ----- */

    /**
     * Resolves [raw] to a handling unit and hands it on, or shows [notFound].
     */
    internal fun withUnit(
        raw: String,
        notFound: String = context.getString(R.string.rcv_unit_not_found),
        then: suspend (HandlingUnitOut) -> Unit,
    ) = resolving {
        // The unit is looked up by its normalized code; a lookup that fails shows the caller's
        // notFound text.
        val normalized = normalizeScan(raw)
        when (val opened = repository.handlingUnitByCode(normalized)) {
            is WmsResult.HandlingUnitLoaded -> {
                then(opened.unit)
            }

            is WmsResult.Offline -> {
                showError(context.getString(R.string.rcv_offline_rescan), stop = true)
            }

            else -> {
                showError(notFound)
            }
        }
    }

    /**
     * busy is set before the coroutine starts, so a scan arriving right after is already turned
     * away. finally clears it even when the block throws or is cancelled.
     */
    internal fun resolving(block: suspend () -> Unit) {
        _state.update { it.copy(busy = true) }
        viewModelScope.launch {
            try {
                block()
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    /**
     * By default the error is shown while scanning goes on; stop = true blocks onScan until
     * clearError.
     */
    internal fun showError(msg: String, stop: Boolean = false) = _state.update { it.copy(error = msg, stop = stop) }

    /* ----- queue status ----- */

    private fun startQueueReporter() {
        if (reporterStarted) return
        reporterStarted = true
        viewModelScope.launch {
            outbox.status.collect(QueueReportCollector(this@ReceiveWorkViewModel))
        }
    }

    /** Closes the open question. */
    fun dismissQuestion() = _state.update { it.copy(question = null) }

    /** Marks the held or own box damaged; box mode only. */
    fun markBoxDamaged() {
        // The held item's barcode comes first, then the own box's code. With neither, or outside
        // BOX mode, nothing happens.
        val barcode = _state.value.held?.barcode ?: _state.value.ownBox?.card?.boxCode ?: return
        if (_state.value.mode != ReceiveMode.BOX) return
        viewModelScope.launch {
            when (val result = repository.markBoxDamaged(receiptId, barcode)) {
                is WmsResult.InventoryMoved -> _state.update {
                    it.copy(
                        chip = ChipData(
                            context.getString(
                                R.string.rcv_box_damaged_marked,
                                codeTail(normalizeSupplierBox(barcode) ?: barcode),
                            ),
                            null,
                        ),
                    )
                }

                is WmsResult.Offline -> showError(context.getString(R.string.rcv_offline_not_saved), stop = true)

                else -> showError(context.getString(R.string.rcv_not_marked, result.refusal(context)), stop = true)
            }
        }
    }

    /**
     * These values are used by write, writePaint, the history collector in init, and setQty.
     */
    private companion object {
        /** Conflict code for a box already bound elsewhere. */
        const val CODE_BOX_BOUND_ELSEWHERE = "box_bound_elsewhere"

        /** How long a landed flash holds the screen. */
        const val FLASH_MS = 900L

        /** Newest rows the shift recap keeps. */
        const val HISTORY_ROWS = 6

        /** More than this asks for confirmation first. */
        const val QTY_ASK_ABOVE = 20
    }
}
