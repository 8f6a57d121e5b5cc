package store.denco.assembler.feature.wms.receive

import java.util.UUID
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.outbox.LinkedScanOp
import store.denco.assembler.data.outbox.OutboxOp
import store.denco.assembler.data.wms.LinkedScanResult
import store.denco.assembler.data.wms.WmsResult

/** One over-receipt being handled through its stages (ASK → PAD → SENT). */
data class OverScan(
    val skuId: String,
    val name: String,
    val containerId: String,
    val containerCode: String,
    val thisScan: Int,
    val expected: Int,
    val received: Int,
    val stage: OverStage = OverStage.ASK,
    val discrepancyId: String? = null,
    val max: Int = 0,
    val actual: Int? = null,
    /** Random key, generated when none is given. */
    val key: String = UUID.randomUUID().toString(),
    val busy: Boolean = false,
    val error: String? = null,
    val reviewed: Boolean = false,
) {
    /**
     * Positive when more arrived than expected, e.g. received 12, expected 10 gives 2; negative if
     * under-received.
     */
    val extra: Int get() = received - expected
    /**
     * Zero until actual is set; e.g. max 5, actual 3 gives 2.
     */
    val remove: Int get() = if (actual != null) max - actual else 0
}

/**
 * Over-received scan: find the receipt's discrepancy, correct the container
 * back to the entered quantity, or leave it as a discrepancy instead.
 */

const val PAD_BACK = "\u232b"
const val PAD_CLEAR = "C"
const val REASON_OVERSCAN = "OVERSCAN"

/**
 * Decide whether a scan left quantity over: the scan was applied, more was
 * received than expected and no discrepancy reason was sent with it.
 * [code] is used as the container code, falling back to the scan's node code.
 */
fun overOf(
    scan: LinkedScanResult,
    reason: String?,
    name: String,
    code: String?,
): OverScan? {
    // Any missing field means the scan cannot be corrected, so no dialog opens.
    val expected = scan.expectedQty ?: return null
    val received = scan.receivedQty ?: return null
    val handlingUnitId = scan.handlingUnitId ?: return null
    val skuId = scan.skuId ?: return null
    // A discrepancy reason sent with the scan means the extra was already declared, so no dialog
    // opens. Receiving exactly the expected quantity is not an over.
    if (!scan.applied || received <= expected || reason != null) return null
    // The quantity of 1 is replaced by the request's quantity in overAfter.
    return OverScan(
        containerCode = code ?: scan.nodeCode ?: "",
        name = name,
        skuId = skuId,
        expected = expected,
        received = received,
        thisScan = 1,
        containerId = handlingUnitId,
    )
}

/**
 * What [ReceiveWorkViewModel.overKey] does with a pad key: clear, delete the
 * last digit, or append a digit, capped at [OverScan.max].
 */
fun OverScan.key(k: String): OverScan = when (k) {
    PAD_CLEAR -> copy(actual = null)
    // Back drops the last digit, and a single digit leaves an empty string that becomes null. So
    // 12 goes to 1, and 7 clears the entry. Digits are capped at max: with 12 entered and max 15,
    // pressing 3 gives 15, not 123.
    PAD_BACK -> copy(actual = actual?.toString()?.dropLast(1)?.toIntOrNull())
    else -> copy(actual = ((actual ?: 0) * 10 + k.toInt()).coerceAtMost(max))
}

/**
 * Take a linked scan's server answer and open the over dialog when [overOf]
 * finds an over. The target's code is only used when the target is the
 * scanned handling unit.
 */
internal fun overAfter(op: OutboxOp, what: String, st: ReceiveWorkUiState, r: WmsResult): ReceiveWorkUiState {
    // A result of any other type leaves the state unchanged.
    val done = r as? WmsResult.LinkedScanDone ?: return st
    val scan = done.scan ?: return st
    val line = op as? LinkedScanOp ?: return st
    val request = line.request ?: return st
    // Another unit's code is never shown. Without a match, the scan's node code is used.
    val target = st.target?.takeIf { it.huId == scan.handlingUnitId }
    val over = overOf(
        scan, request.discrepancyReason,
        name = what.substringBeforeLast(" ×"),
        code = target?.code,
    )
    return if (over != null) st.copy(over = over.copy(thisScan = request.quantity)) else st
}

/**
 * Runs [block] as an API call: HTTP 403 becomes a denial, other HTTP failures
 * carry their message, I/O errors fail without one.
 */
private suspend fun <T> ReceiveWorkViewModel.call(block: suspend () -> T): OverCall<T> = apiCall(
    onHttp = {
        if (it.code == 403) OverCall.Denied
        else OverCall.Fail(it.text(context, R.string.rcvover_save_failed))
    },
    onTransport = { OverCall.Fail(null) },
) { OverCall.Ok(block()) }

/** Updates the open over dialog atomically; does nothing when none is open. */
private fun ReceiveWorkViewModel.overUpdate(f: (OverScan) -> OverScan) = _state.update { s ->
    s.over?.let { s.copy(over = f(it)) } ?: s
}

/**
 * Shows a failed call in the dialog: a denial moves it to [OverStage.SENT],
 * a failure shows its message, or the offline hint when it has none.
 */
private fun ReceiveWorkViewModel.overFail(call: OverCall<*>) = overUpdate { s ->
    when (call) {
        is OverCall.Ok -> s
        // A denial still shows the sent stage, but with reviewed false, so it does not count as
        // resolved.
        OverCall.Denied -> s.copy(stage = OverStage.SENT, busy = false, error = null, reviewed = false)
        is OverCall.Fail -> s.copy(
            busy = false,
            error = call.msg ?: context.getString(R.string.rcv_offline_rescan),
        )
    }
}

/** Runs [block] on the open dialog unless a call is already running, marking it busy. */
private fun ReceiveWorkViewModel.overLaunch(block: suspend (OverScan) -> Unit) {
    // The dialog is read before busy is set, so the block gets the values from when the call
    // started. A second tap while busy does nothing.
    val scan = _state.value.over?.takeUnless { it.busy } ?: return
    // Busy is set before the coroutine starts, so the next call through here already sees it.
    overUpdate { it.copy(busy = true, error = null) }
    viewModelScope.launch { block(scan) }
}

/**
 * The discrepancy for this dialog: the known one, or the one for this SKU
 * from the receipt's discrepancy list. A SKU missing from the list is gone.
 */
private suspend fun ReceiveWorkViewModel.overDiscrepancy(scan: OverScan): OverCall<String> {
    // An id set by an earlier fix or leave skips the discrepancy list request.
    scan.discrepancyId?.let { return OverCall.Ok(it) }
    return when (val d = call { overApi.discrepancies(receiptId) }) {
        is OverCall.Ok -> d.v.firstOrNull { it.skuId == scan.skuId }
            ?.let { OverCall.Ok(it.id) }
            ?: OverCall.Fail(context.getString(R.string.rcvover_gone))
        OverCall.Denied -> OverCall.Denied
        is OverCall.Fail -> d
    }
}

/**
 * FIX: looks up the discrepancy and its breakdown, then opens
 * [OverStage.PAD] with [OverScan.discrepancyId] set, `actual` cleared and
 * [OverScan.max] taken from the matching [OverContainer.scannedQty].
 */
fun ReceiveWorkViewModel.overFix() = overLaunch { scan ->
    val id = when (val d = overDiscrepancy(scan)) {
        is OverCall.Ok -> d.v
        else -> return@overLaunch overFail(d)
    }
    when (val b = call { overApi.breakdown(id) }) {
        is OverCall.Ok -> {
            // 0 when the container is not in the breakdown.
            val book = b.v.containers.firstOrNull { it.containerId == scan.containerId }?.scannedQty ?: 0
            // The pad opens empty, and busy is cleared in the same update as the stage change.
            overUpdate { it.copy(stage = OverStage.PAD, discrepancyId = id, max = book, actual = null, busy = false) }
        }
        else -> overFail(b)
    }
}

/**
 * Corrects the container to the entered quantity. On success the dialog
 * closes and a chip reports the removal.
 */
fun ReceiveWorkViewModel.overRemove() = overLaunch { scan ->
    val id = scan.discrepancyId ?: return@overLaunch overUpdate { it.copy(busy = false) }
    val actual = scan.actual ?: return@overLaunch overUpdate { it.copy(busy = false) }
    when (val c = call { overApi.correct(id, OverCorrectRequest(listOf(OverCorrectContainer(scan.containerId, actual)), idempotencyKey = scan.key)).close() }) {
        is OverCall.Ok -> _state.update { it.copy(chip = ChipData(context.getString(R.string.rcvover_removed, scan.remove, scan.containerCode), null), over = null) }
        else -> overFail(c)
    }
}

/**
 * Leaves the over as a discrepancy: resolves it with the standard reason and
 * marks the dialog [OverScan.reviewed] in [OverStage.SENT].
 */
fun ReceiveWorkViewModel.overLeave() = overLaunch { scan ->
    val id = when (val d = overDiscrepancy(scan)) {
        is OverCall.Ok -> d.v
        else -> return@overLaunch overFail(d)
    }
    when (val l = call { overApi.resolve(id, OverResolveRequest(reason = context.getString(R.string.rcvover_reason))).close() }) {
        is OverCall.Ok -> overUpdate { it.copy(stage = OverStage.SENT, discrepancyId = id, busy = false, reviewed = true) }
        else -> overFail(l)
    }
}

/** A pad key in the correction dialog; applies whenever a dialog is open. */
fun ReceiveWorkViewModel.overKey(k: String) = overUpdate { it.key(k) }

/** Closes the dialog. */
fun ReceiveWorkViewModel.overClose() = _state.update { it.copy(over = null) }

/**
 * Back: [OverStage.PAD] returns to [OverStage.ASK], any other stage closes
 * the dialog. Ignored while a call is running.
 */
fun ReceiveWorkViewModel.overBack() {
    _state.value.over?.takeUnless { it.busy }?.let { scan ->
        when (scan.stage) {
            // The error is cleared so it does not carry over to the ask stage.
            OverStage.PAD -> overUpdate { it.copy(stage = OverStage.ASK, error = null) }
            else -> overClose()
        }
    }
}
