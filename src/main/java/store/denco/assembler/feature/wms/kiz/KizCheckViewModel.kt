package store.denco.assembler.feature.wms.kiz

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.outbox.KizScanOp
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.wms.KizProblemRequest
import store.denco.assembler.data.wms.KizRepository
import store.denco.assembler.data.wms.KizScanRequest
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.refusal

/**
 * The item checking screen: the selected receipt's lines to check — open one
 * to scan its codes and see the verdict. Scans go through the outbox, so a
 * scan that cannot reach the server is queued. The problem button escalates
 * the open line.
 */
class KizCheckViewModel @Inject constructor(
    private val repository: KizRepository,
    private val outbox: Outbox,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private val _ui = MutableStateFlow(KizUi())
    internal val ui: StateFlow<KizUi> = _ui.asStateFlow()

    /** The open receipt, kept for re-reads, scans and problem reports. */
    private var receiptId = ""

    /**
     * Read the receipt's lines. Offline shows the no-network message; any
     * other failure shows its refusal text.
     */
    fun load(receiptId: String) {
        // Stored before the read, so back() re-reads this receipt even when the read fails.
        this.receiptId = receiptId
        // Loading shows only before the first successful read; refetches
        // keep the list mounted.
        _ui.update {
            it.copy(loading = it.state == null, message = null)
        }
        viewModelScope.launch {
            when (val result = repository.state(receiptId)) {
                is WmsResult.KizStateLoaded ->
                    _ui.update { it.copy(loading = false, state = result.state) }
                is WmsResult.Offline ->
                    _ui.update {
                        it.copy(
                            loading = false,
                            message = context.getString(R.string.kiz_no_network),
                        )
                    }
                else ->
                    _ui.update {
                        it.copy(loading = false, message = result.refusal(context))
                    }
            }
        }
    }

    /** Open a line for scanning, clearing the verdict, the target hint and the problem state. */
    fun open(lineId: String) =
        _ui.update {
            it.copy(lineId = lineId, verdict = null, target = null, problem = null)
        }

    /**
     * Follow the WrongItem hint: open the line the mis-scanned mark
     * actually fits.
     */
    fun goToTarget() {
        _ui.value.target?.let { open(it.first) }
    }

    /**
     * Walk back inside the screen: the line list again, fresh. Returns
     * true when it consumed the back press — the caller must not leave the
     * screen in the same gesture.
     */
    fun back(): Boolean {
        // On the line list nothing is consumed; the caller handles back itself.
        if (_ui.value.lineId == null) return false
        _ui.update {
            it.copy(lineId = null, verdict = null, problem = null)
        }
        // Re-read the list: the line just worked on may have become done.
        load(receiptId)
        return true
    }

    /** The verdict line steps aside so the next copy scans in peace. */
    fun dismissVerdict() = _ui.update { it.copy(verdict = null) }

    /** One item code from the scanner, sent through the outbox. */
    fun onScan(code: String) {
        val line = _ui.value.line ?: return
        // Blank codes and lines that wait for print are dropped before anything reaches the
        // outbox, so neither is queued.
        if (code.isBlank() || line.waitsPrint) return
        val request = KizScanRequest(line.lineId, code)
        viewModelScope.launch {
            val result = outbox.dispatch(
                KizScanOp(receiptId, request),
                context.getString(R.string.kiz_queue_label),
            ) { repository.scan(receiptId, request) }
            when {
                // A queued scan clears the old verdict so it is not read as the answer to this
                // code; queued only ever counts up here.
                result is WmsResult.KizScanned -> applyScan(result, code)
                // Offline or server error: the scan waits in the queue.
                result is WmsResult.Offline || result is WmsResult.ServerError ->
                    _ui.update { it.copy(verdict = null, queued = it.queued + 1) }
                else -> _ui.update { it.copy(message = result.refusal(context)) }
            }
        }
    }

    /**
     * The KizScanned branch. The echoed line replaces its row in the list.
     * OK earns the flash, the code tail and a place in the recent list; a
     * WrongItem target becomes the one-tap go-to.
     */
    private fun applyScan(result: WmsResult.KizScanned, code: String) {
        val verdict = kizVerdict(result.scan.result)
        _ui.update { old ->
            val echoed = result.scan.line
            // Without a loaded list the state stays null; a scan with no echoed line leaves every
            // row unchanged.
            val state = old.state?.let { s ->
                s.copy(lines = s.lines.map { line ->
                    if (echoed != null && line.lineId == echoed.lineId) echoed else line
                })
            }
            // Any verdict other than WrongItem clears the previous go-to hint.
            val target = result.scan.targetLineId
                ?.takeIf { verdict == KizVerdict.WrongItem }
                ?.let { it to result.scan.targetName }

            // Flash counts every OK, so two OKs in a row still differ. Recent keeps the newest
            // first and is capped at RECENT, e.g. a fourth OK drops the oldest of three.
            old.copy(
                message = null,
                state = state,
                verdict = verdict,
                target = target,
                flash = if (verdict == KizVerdict.Ok) old.flash + 1 else old.flash,
                recent = if (verdict == KizVerdict.Ok)
                    (listOf(KizRecent(kizCodeTail(code), SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date()))) +
                        old.recent).take(RECENT)
                else old.recent,
            )
        }
    }

    /**
     * The escalation: report a marking problem with the open line. The
     * state shows sending, then sent or failed.
     */
    fun reportProblem() {
        val line = _ui.value.line ?: return
        // A second tap while a report is in flight is ignored; after Sent or Failed the button can
        // report the line again.
        if (_ui.value.problem == KizProblem.Sending) return
        _ui.update { it.copy(problem = KizProblem.Sending) }
        viewModelScope.launch {
            // The line is taken before the call, so the report names it even if another line is
            // opened meanwhile.
            val result = repository.problem(receiptId, KizProblemRequest(line.lineId))
            _ui.update {
                it.copy(
                    problem = if (result is WmsResult.KizProblemSent) KizProblem.Sent
                    else KizProblem.Failed,
                )
            }
        }
    }

    private companion object {
        const val RECENT = 3
    }
}
