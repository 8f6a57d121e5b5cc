/*
 * Runs a scanning screen that opens an order by its number, attaches marking codes to it or
 * replaces a code the marketplace rejected, and can undo the last attach. A scan or detach that
 * passes its checks sets a busy marker and launches one coroutine, stored in request. The
 * coroutine ends by writing either a verdict or a refusal into the single MarkingUiState flow. A
 * shared poller reads the open order and its marketplace status from that same flow and writes
 * fresh status back into it. While busy is set, further scans are dropped, and reset cancels both
 * the poller and the request.
 */
package store.denco.assembler.feature.marking

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.crpt.CrptCodeParser
import store.denco.assembler.data.crpt.CrptParseResult
import store.denco.assembler.data.marking.MpStatusPoller
import store.denco.assembler.data.marking.Refusal
import store.denco.assembler.data.marking.refusalOf
import store.denco.assembler.data.marking.resolveRefusal
import store.denco.assembler.data.net.api.MarkingApi
import store.denco.assembler.data.net.dto.AttachCrptByOrderRequest
import store.denco.assembler.data.net.dto.DetachCrptRequest
import store.denco.assembler.data.net.dto.ReplaceCrptRequest
import store.denco.assembler.data.net.transportFailure
import store.denco.assembler.data.net.transportText
import store.denco.assembler.util.stripSymbologyId

/**
 * The marking station: an order scan opens the order, a code scan ([CrptCodeParser] success)
 * binds the code to the open order — or replaces a code the marketplace rejected — and the
 * marketplace marking status is polled while it is being checked. A scan that arrives while a
 * request is in flight is dropped and counted.
 */
@HiltViewModel
class MarkingViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: MarkingApi,
) : ViewModel() {

    /**
     * This is the only source of state: the poller's lambdas, each request coroutine and the
     * refuse and verdict helpers all read and write it, and writes go through update so concurrent
     * changes merge.
     */
    private val _uiState = MutableStateFlow(MarkingUiState())
    val uiState: StateFlow<MarkingUiState> = _uiState.asStateFlow()

    /** Polls the marketplace marking status of the open order. */
    private val poller = MpStatusPoller(
        api = api,
        scope = viewModelScope,
        currentOrder = { _uiState.value.order?.databaseId },
        current = { _uiState.value.mp },
        onMp = { mp -> _uiState.update { it.copy(mp = mp) } },
    )

    private fun pollWhileChecking(orderId: Int) = poller.pollWhileChecking(orderId)

    /** The request currently in flight, if any. */
    private var request: Job? = null

    /**
     * Entry point for a scanned string. Strips the symbology identifier, then routes code vs.
     * order by the parser.
     */
    fun onScan(scan: String) {
        val value = scan.stripSymbologyId()
        val snapshot = _uiState.value
        // busy stays set from the start of a request until its result or refusal is written, so
        // this guard also covers the sync step after an order opens.
        if (snapshot.busy != null) {
            // A prior scan is in flight; count the drop once and bail.
            _uiState.update { verdict(it.copy(dropped = it.dropped + 1), accepted = false) }
            return
        }

        // Any value that does not parse as a code is treated as an order number, so a stray
        // barcode leads to an order lookup rather than a local error.
        if (CrptCodeParser.parse(value) is CrptParseResult.Success) {
            val orderId = snapshot.order?.databaseId
            // A code scanned with no open order is refused locally and no request is sent.
            if (orderId == null) {
                fail(context.getString(R.string.marking_error_scan_order_first))
                return
            }
            bindCode(orderId, value)
        } else {
            openOrder(value)
        }
    }

    /** Detach the last bound code. */
    fun detachLast() {
        val state = _uiState.value
        // A binding is recorded only by an attach that left the product not ready; a ready attach,
        // a replace or a detach sets last to null, so this returns.
        val binding = state.last ?: return
        // Unlike onScan, a detach attempted while busy is ignored silently and not counted as
        // dropped.
        if (state.busy != null) return
        _uiState.update { it.copy(busy = MarkingBusy.Detach, refusal = null) }
        request = viewModelScope.launch {
            try {
                val result = api.detach(DetachCrptRequest(binding.orderProductId, binding.crpt))
                if (result.ok) {
                    _uiState.update {
                        // The server's total is used when present; otherwise the count is
                        // decremented locally and floored at zero, so 0 stays 0. Clearing last
                        // stops the same code from being detached twice.
                        verdict(
                            it.copy(
                                busy = null,
                                attached = result.attached ?: (it.attached - 1).coerceAtLeast(0),
                                outcome = null,
                                last = null,
                            ),
                            accepted = true,
                        )
                    }
                } else {
                    refuse(result.code, result.message ?: context.getString(R.string.marking_error_detach_failed))
                }
            } catch (e: Exception) {
                // Transport errors clear busy, so the detach can be retried.
                refuseTransport(e, R.string.marking_error_detach_failed)
            }
        }
    }

    /** Cancel polling and any running request, and return to the empty state. */
    fun reset() {
        // Cancelling first means an in-flight request cannot refuse into the new state, because
        // refuseTransport rethrows cancellation. Unlike openOrder, this also resets verdictNonce
        // to its default.
        poller.cancel()
        request?.cancel()
        _uiState.value = MarkingUiState()
    }

    private fun openOrder(number: String) {
        poller.cancel()
        // The whole state is rebuilt with defaults; only verdictNonce is carried over so it keeps
        // increasing. busy stays Resolve until syncState finishes.
        _uiState.update { MarkingUiState(verdictNonce = it.verdictNonce, busy = MarkingBusy.Resolve) }
        request = viewModelScope.launch {
            try {
                val resolved = api.resolveOrder(number)
                // Zero matches and several matches are both refused, and resolveRefusal builds the
                // message from the reason and the count.
                if (resolved.found != 1) {
                    refuse(resolveRefusal(resolved.reason, resolved.found, context), keepBusy = false)
                    return@launch
                }
                val order = resolved.orders.first()
                // The order's own marking status seeds mp before any poll, and the positive
                // verdict fires while busy is still set.
                _uiState.update { verdict(it.copy(order = order, mp = order.marking), accepted = true) }
                pollWhileChecking(order.databaseId)
                // Until this returns, busy stays Resolve and further scans are dropped.
                syncState(order.databaseId)
            } catch (e: Exception) {
                refuseTransport(e, R.string.marking_error_open_order_failed)
            }
        }
    }

    /**
     * Reads the required and attached counts from the server and clears busy. It also runs after
     * an attach fails in transport, to recover the real counts.
     */
    private suspend fun syncState(orderId: Int) {
        try {
            val state = api.orderState(orderId)
            _uiState.update {
                // NoCodes is set only when the order needs zero codes and is ready; required 0 but
                // not ready leaves the current outcome unchanged.
                it.copy(
                    busy = null,
                    required = state.required,
                    attached = state.attached,
                    outcome = if (state.required == 0 && state.ready) MarkingOutcome.NoCodes else it.outcome,
                )
            }
        } catch (e: Exception) {
            // A failed sync clears busy and shows a refusal, but the order stays open.
            refuseTransport(e, R.string.marking_error_sync_state_failed)
        }
    }

    private fun bindCode(orderId: Int, crpt: String) {
        // If any code in the stored marketplace status is rejected, the scan replaces the first
        // such code instead of adding a new one.
        val rejected = _uiState.value.mp?.codes?.firstOrNull { it.mpStatus == "rejected" }?.code
        if (rejected != null) {
            replaceCode(orderId, rejected, crpt)
            return
        }
        _uiState.update {
            it.copy(busy = MarkingBusy.Attach, refusal = null, outcome = null, dropped = 0, full = false)
        }
        request = viewModelScope.launch {
            try {
                val result = api.attachByOrder(AttachCrptByOrderRequest(orderId, crpt))

                // A product that already has all its codes is shown as accepted, not refused:
                // attached is set to required, full is raised and polling continues.
                if (!result.ok && result.code == "crpt_product_full") {
                    _uiState.update {
                        verdict(
                            it.copy(
                                busy = null, attached = it.required,
                                mp = (result.mp ?: it.mp), full = true,
                            ),
                            accepted = true,
                        )
                    }
                    pollWhileChecking(orderId)
                    return@launch
                }

                if (!result.ok) {
                    // The response's marketplace status is kept even on refusal, so the screen
                    // shows what the server reported.
                    _uiState.update { it.copy(mp = result.mp ?: it.mp) }
                    refuse(result.code, result.message ?: context.getString(R.string.marking_error_code_not_saved))
                    return@launch
                }
                // Either flag counts as a push failure even though the attach itself succeeded, so
                // the counts still advance.
                val pushFailed = result.marketplacePush == "failed" || result.code == "crpt_push_failed"
                _uiState.update {
                    verdict(
                        it.copy(
                            busy = null,
                            required = result.required ?: it.required,
                            attached = result.attachedTotal ?: (it.attached + 1),
                            outcome = when {
                                // The outcome appears only once the product is ready. For example,
                                // ready false with marketplacePush failed gives a null outcome but
                                // a negative verdict.
                                !result.ready -> null
                                // The message is taken from pushError first, then message, then
                                // the fixed string.
                                pushFailed -> MarkingOutcome.PushFailed(
                                    result.pushError ?: result.message
                                    ?: context.getString(R.string.marking_error_marketplace_rejected),
                                )
                                else -> MarkingOutcome.Accepted(result.markingConfirm == "confirmed")
                            },
                            // Only surface UNDO while the product still awaits codes: once it is
                            // ready, the just-bound code is not offered for detaching.
                            last = result.takeIf { !result.ready }?.orderProductId
                                ?.let { MarkingLastBinding(crpt = crpt, orderProductId = it) },
                            mp = result.mp ?: it.mp,
                        ),
                        accepted = !pushFailed,
                    )
                }
                pollWhileChecking(orderId)
            } catch (e: Exception) {
                // keepBusy holds Attach through the refusal so no scan slips in before syncState
                // reloads the counts, since the code may or may not have been saved.
                refuseTransport(e, R.string.marking_error_code_not_saved, keepBusy = true)
                // This is not reached on cancellation, because refuseTransport rethrows it.
                syncState(orderId)
            }
        }
    }

    /**
     * attached is left unchanged here, since one code takes the place of another.
     */
    private fun replaceCode(orderId: Int, oldCode: String, crpt: String) {
        _uiState.update {
            it.copy(
                busy = MarkingBusy.Replace,
                refusal = null,
                outcome = null,
                dropped = 0,
                full = false
            )
        }
        request = viewModelScope.launch {
            try {
                val result = api.replace(
                    ReplaceCrptRequest(orderId = orderId, oldCrpt = oldCode, crpt = crpt)
                )
                if (!result.ok) {
                    // The status is marked as no longer editable, using the response's status when
                    // present; if both are null, mp stays null.
                    if (result.code == "mp_edit_closed") {
                        _uiState.update { state ->
                            state.copy(mp = (result.mp ?: state.mp)?.copy(editOpen = false))
                        }
                    }
                    val message = result.message
                        ?: context.getString(R.string.marking_error_code_not_saved)
                    refuse(result.code, message)
                    return@launch
                }
                _uiState.update {
                    // Clearing last means the replacing code cannot be undone through detachLast.
                    verdict(it.copy(busy = null, last = null, mp = result.mp ?: it.mp), accepted = true)
                }
                pollWhileChecking(orderId)
            } catch (e: Exception) {
                refuseTransport(e, R.string.marking_error_code_not_saved)
            }
        }
    }

    /**
     * refusalOf turns the server code and message into a Refusal; fail passes a null code for
     * local errors.
     */
    private fun refuse(code: String?, message: String, keepBusy: Boolean = false) =
        refuse(refusalOf(code, message, context), keepBusy)

    private fun refuse(refusal: Refusal, keepBusy: Boolean = false) {
        _uiState.update {
            // keepBusy leaves the current busy marker in place, and every refusal counts as a
            // negative verdict.
            verdict(it.copy(busy = if (keepBusy) it.busy else null, refusal = refusal), accepted = false)
        }
    }

    private fun fail(message: String) = refuse(null, message)

    /**
     * Bumping the nonce keeps consecutive verdicts distinct even when the result is the same, so
     * the screen can react to each one.
     */
    private fun verdict(state: MarkingUiState, accepted: Boolean) =
        state.copy(verdictNonce = state.verdictNonce + 1, verdictAccepted = accepted)

    private fun refuseTransport(e: Exception, fallbackRes: Int, keepBusy: Boolean = false) {
        // Cancellation from reset or from clearing the ViewModel is rethrown, so the coroutine
        // ends without a refusal.
        if (e is CancellationException) throw e
        // When there is no HTTP failure, the refusal carries no code, only the text from
        // transportText.
        val http = transportFailure(e)
        refuse(http?.code, context.transportText(e, fallbackRes), keepBusy)
    }
}
