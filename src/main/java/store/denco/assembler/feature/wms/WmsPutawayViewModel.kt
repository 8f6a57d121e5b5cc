package store.denco.assembler.feature.wms

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import store.denco.assembler.R
import store.denco.assembler.core.asMessage
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.OutboxOp
import store.denco.assembler.data.outbox.PutawayCompleteOp
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.PutawayCompleteRequest
import store.denco.assembler.data.wms.PutawayTaskOut
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

/**
 * 入庫 state machine:
 *   Sku mode:       PickTask → ScanLocation → Confirm → Done
 *   Container mode: PlaceContainer → Done
 * 1. Load the putaway task list.
 * 2. Tap a task → start it, prompt for the target bin.
 * 3. Scan the bin → resolve it by barcode; if it matches the task's target bin
 *    advance to Confirm, else show a wrong-bin error.
 * 4. Confirm → complete the task with the scanned location.
 *
 * Completions go through the offline [Outbox]: an offline or server-error result
 * counts as queued ([UiState.queued]) instead of failing.
 */
class WmsPutawayViewModel @Inject constructor(
    private val repository: WmsRepository,
    @ApplicationContext private val context: Context,
    /** Offline outbox used for the completion writes; may be null. */
    private val outbox: Outbox? = null,
) : ViewModel() {

    /** 入庫 mode: `Sku` = per-item putaway via the task list; `Container` = a scanned
     *  container is placed into a bin as a whole. */
    enum class Mode { Sku, Container }

    /** Ordered steps of the putaway wizard. */
    enum class Step { PickTask, ScanLocation, Confirm, PlaceContainer, Done }

    data class UiState(
        /** Current 入庫 mode — Container uses the PlaceContainer step. */
        val mode: Mode = Mode.Sku,
        val step: Step = Step.PickTask,
        val loading: Boolean = false,
        /** Task list (PickTask step). */
        val tasks: List<PutawayTaskOut> = emptyList(),
        /** The task currently being put away (ScanLocation / Confirm / Done). */
        val task: PutawayTaskOut? = null,
        /** Bin barcode the operator scanned, once it resolved correctly. */
        val scannedBarcode: String? = null,
        /** Resolved bin code, for display. */
        val scannedLocationCode: String? = null,
        /** Manual-override bottom-sheet. */
        val manualOpen: Boolean = false,
        val manualLocation: String = "",
        /** True when the completion was QUEUED to the offline outbox rather than
         *  confirmed by the server. */
        val queued: Boolean = false,
        /** Error message (null when OK). */
        val error: String? = null,
    ) {
        /**
         * Whitespace-only input counts as blank.
         */
        val manualSubmittable: Boolean get() = manualLocation.isNotBlank() && !loading
    }

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /** Scan feedback events. */
    private val _feedback = MutableSharedFlow<ScanOutcome>(extraBufferCapacity = 8)
    /**
     * With extraBufferCapacity 8, tryEmit does not suspend. An event is dropped if the buffer is
     * full, and an event emitted while nothing collects is not replayed.
     */
    val feedback: SharedFlow<ScanOutcome> = _feedback.asSharedFlow()

    init {
        // The first load starts on creation, so the PickTask list is populated without a UI call.
        loadTasks()
    }

    /** Switch the 入庫 mode and go back to task selection. */
    fun setMode(mode: Mode) {
        // The loaded task list, the queued flag and the manual sheet state are kept. Only the
        // per-task fields are cleared, and tasks are not reloaded.
        _uiState.update {
            it.copy(
                mode = mode,
                step = Step.PickTask,
                task = null,
                scannedBarcode = null,
                scannedLocationCode = null,
                error = null,
            )
        }
    }

    /** Step 1 — load the task list. Gated against re-entry. */
    fun loadTasks() {
        // A call while any request is in flight is ignored, not queued. The flag is shared by
        // every operation.
        if (_uiState.value.loading) return
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.listPutawayTasks()) {
                is WmsResult.PutawayTasksLoaded ->
                    _uiState.update { it.copy(loading = false, tasks = result.tasks, step = Step.PickTask, error = null) }

                is WmsResult.Denied -> fail(result.message)
                is WmsResult.Error -> fail(result.message)
                else -> fail(
                    result.asMessage(context,
                        OperatorError(
                            what = context.getString(R.string.wms_putaway_tasks_load_what),
                            next = context.getString(R.string.wms_container_load_next),
                        ),
                    ),
                )
            }
        }
    }

    /** Step 2 — start a task, then scan the bin. */
    fun openTask(id: String) {
        // Same single in-flight gate as loadTasks. A second tap while starting is ignored.
        if (_uiState.value.loading) return
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val started = repository.startPutaway(id)) {
                is WmsResult.PutawayStarted ->
                    _uiState.update {
                        it.copy(
                            loading = false,
                            task = started.task,
                            step = Step.ScanLocation,
                            scannedBarcode = null,
                            scannedLocationCode = null,
                            error = null,
                        )
                    }

                is WmsResult.NotFound -> fail(context.getString(R.string.wms_putaway_task_not_found))
                is WmsResult.Denied -> fail(started.message)
                is WmsResult.Error -> fail(started.message)
                else -> fail(
                    started.asMessage(context,
                        OperatorError(
                            what = context.getString(R.string.wms_putaway_open_task_what),
                            next = context.getString(R.string.wms_putaway_open_task_next),
                        ),
                    ),
                )
            }
        }
    }

    /**
     * Step 3 — the operator scanned the target bin. Resolve it via the location
     * barcode and confirm it matches the task's planned target bin.
     */
    fun onScanLocation(barcode: String) {
        // Without a started task there is nothing to match against, so the scan is dropped
        // silently, with no error feedback.
        val task = _uiState.value.task ?: return
        if (barcode.isBlank()) return
        if (_uiState.value.loading) return
        val targetId = task.toLocationId
        // A task without a planned bin fails locally, before any network call.
        if (targetId == null) {
            fail(context.getString(R.string.wms_putaway_no_target_bin))
            return
        }
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // The match is by location id, not by barcode string, so any barcode that resolves to
            // the target bin is accepted.
            when (val resolved = repository.resolveLocationByBarcode(barcode)) {
                is WmsResult.LocationResolved -> when {
                    // Right bin → confirm.
                    resolved.location.id == targetId ->
                        _uiState.update {
                            it.copy(
                                loading = false,
                                scannedBarcode = barcode,
                                scannedLocationCode = resolved.location.code,
                                step = Step.Confirm,
                                error = null,
                            )
                        }

                    // Wrong bin → stay on scan and explain.
                    else -> fail(
                        context.getString(R.string.wms_putaway_wrong_bin, resolved.location.code ?: barcode),
                    )
                }

                is WmsResult.NotFound -> fail(context.getString(R.string.wms_putaway_bin_not_found))
                is WmsResult.Denied -> fail(resolved.message)
                is WmsResult.Error -> fail(resolved.message)
                else ->
                    fail(
                        resolved.asMessage(context,
                            OperatorError(
                                what = context.getString(R.string.wms_putaway_read_bin_what),
                                next = context.getString(R.string.stocktake_scan_cell_retry),
                            ),
                        ),
                    )
            }
        }
    }

    /**
     * Sends the putaway completion through the offline outbox, coalesced per task;
     * the outbox id is handed on to the repository call.
     */
    private suspend fun completeThroughOutbox(taskId: String, request: PutawayCompleteRequest): WmsResult {
        val op: OutboxOp = PutawayCompleteOp(taskId = taskId, request = request)
        // The label prefers the barcode, falls back to the location id, and is empty when neither
        // is set.
        val label = context.getString(
            R.string.wms_putaway_outbox_label,
            request.locationBarcode ?: request.locationId.orEmpty(),
        )
        // One coalesce key per task, e.g. task id "42" gives "putaway:42", so repeated completions
        // of the same task share a key.
        return dispatch(
            outbox = outbox,
            op = op,
            label = label,
            docKey = "putaway:$taskId",
        ) { outboxId -> repository.completePutaway(taskId, request.locationBarcode, request.locationId, outboxId) }
    }

    /** Step 4 — confirm completes the task. Offline / server error ⇒ queued; success ⇒ done. */
    fun confirm() {
        val task = _uiState.value.task ?: return
        // Confirm needs a scanned barcode, which onScanLocation sets only after the bin matched
        // the target.
        val barcode = _uiState.value.scannedBarcode ?: return
        if (_uiState.value.loading) return
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // This path sends the scanned barcode. The manual path sends a resolved location id
            // instead.
            when (val done = completeThroughOutbox(task.id, PutawayCompleteRequest(locationBarcode = barcode))) {
                is WmsResult.PutawayCompleted -> done(done.task)
                is WmsResult.Offline, is WmsResult.ServerError -> queued()
                is WmsResult.NotFound -> fail(context.getString(R.string.wms_putaway_task_not_found))
                is WmsResult.Denied -> fail(done.message)
                is WmsResult.Error -> fail(done.message)
                else -> fail(
                    done.asMessage(context,
                        OperatorError(
                            what = context.getString(R.string.wms_putaway_confirm_what),
                            next = context.getString(R.string.wms_putaway_confirm_next),
                        ),
                    ),
                )
            }
        }
    }

    /** Container mode — look up the putaway task for the scanned container and move
     *  to the placement step. */
    fun onScanContainer(raw: String) {
        // The input is trimmed before the blank check, so whitespace-only scans are ignored.
        val barcode = raw.trim()
        if (barcode.isBlank() || _uiState.value.loading) return
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val started = repository.putawayTaskByContainer(barcode)) {
                is WmsResult.PutawayStarted -> {
                    // ACCEPTED is emitted only when a container resolves to a task.
                    _feedback.tryEmit(ScanOutcome.ACCEPTED)
                    _uiState.update {
                        it.copy(
                            loading = false,
                            task = started.task,
                            step = Step.PlaceContainer,
                            scannedBarcode = barcode,
                            error = null,
                        )
                    }
                }

                is WmsResult.NotFound ->
                    fail(context.getString(R.string.wms_putaway_container_not_found, barcode))

                else ->
                    fail(
                        started.asMessage(context,
                            OperatorError(
                                what = context.getString(R.string.wms_container_content_open_what),
                                next = context.getString(R.string.wms_stock_hint_rescan_box),
                            ),
                        ),
                    )
            }
        }
    }

    /** Container mode — scanning the bin completes the task (offline ⇒ queued). */
    fun onScanPlacement(raw: String) {
        val barcode = raw.trim()
        val task = _uiState.value.task ?: return
        // While the manual sheet is open, scans are ignored, so a scanner read during typing
        // cannot complete the task with a different bin.
        if (barcode.isBlank() || _uiState.value.loading || _uiState.value.manualOpen) return
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val done = completeThroughOutbox(task.id, PutawayCompleteRequest(locationBarcode = barcode))) {
                is WmsResult.PutawayCompleted -> done(done.task)
                is WmsResult.Offline, is WmsResult.ServerError -> queued()
                is WmsResult.NotFound -> fail(context.getString(R.string.wms_putaway_task_not_found))
                else ->
                    fail(
                        done.asMessage(context,
                            OperatorError(
                                what = context.getString(R.string.wms_putaway_place_container_what),
                                next = context.getString(R.string.stocktake_scan_cell_retry),
                            ),
                        ),
                    )
            }
        }
    }

    /** Open the manual-override bottom-sheet. */
    fun openManual(prefill: String = "") {
        // The prefill is trimmed, and any earlier error is cleared when the sheet opens.
        _uiState.update { it.copy(manualOpen = true, manualLocation = prefill.trim(), error = null) }
    }

    fun dismissManual() {
        // The sheet cannot be closed while a submit is in flight. The submit result decides
        // whether it closes.
        if (_uiState.value.loading) return
        _uiState.update { it.copy(manualOpen = false, error = null) }
    }

    fun setManualLocation(value: String) {
        _uiState.update { it.copy(manualLocation = value) }
    }

    /**
     * Manual-override submit: the typed value is resolved to a location id
     * (by code, then by barcode) and the task is completed with that id.
     */
    fun submitManual() {
        val state = _uiState.value
        val task = state.task ?: return
        // This is false for blank input or while loading, so it also acts as the re-entry gate.
        if (!state.manualSubmittable) return
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // This uses the snapshot taken before loading was set. The same trimmed value is used
            // for the lookup and for the not-found message.
            val resolved = resolveManualLocation(state.manualLocation.trim())
            val locationId = (resolved as? WmsResult.LocationResolved)?.location?.id
            if (locationId == null) {
                // Not-found names the typed entry. Any other failure goes through asMessage.
                val message = if (resolved is WmsResult.NotFound) {
                    context.getString(R.string.wms_putaway_manual_bin_not_found, state.manualLocation.trim())
                } else {
                    resolved.asMessage(context,
                        OperatorError(
                            what = context.getString(R.string.wms_putaway_read_bin_what),
                            next = context.getString(R.string.wms_putaway_manual_bin_check_next),
                        ),
                    )
                }
                fail(message)
                return@launch
            }
            when (val done = completeThroughOutbox(task.id, PutawayCompleteRequest(locationId = locationId))) {
                is WmsResult.PutawayCompleted -> {
                    // The sheet closes only on completed or queued results. On any failure it
                    // stays open with the typed value, so the operator can correct it and
                    // resubmit.
                    _uiState.update { it.copy(manualOpen = false) }
                    done(done.task)
                }

                is WmsResult.Offline, is WmsResult.ServerError -> {
                    _uiState.update { it.copy(manualOpen = false) }
                    queued()
                }

                is WmsResult.NotFound -> fail(context.getString(R.string.wms_putaway_task_not_found))
                else ->
                    fail(
                        done.asMessage(context,
                            OperatorError(
                                what = context.getString(R.string.wms_putaway_place_container_what),
                                next = context.getString(R.string.stocktake_scan_cell_retry),
                            ),
                        ),
                    )
            }
        }
    }

    /** Rescan a different bin after a wrong one (stays in ScanLocation). */
    fun rescan() {
        // This clears the earlier scan so confirm cannot reuse it.
        _uiState.update { it.copy(step = Step.ScanLocation, scannedBarcode = null, scannedLocationCode = null, error = null) }
    }

    /** Start another putaway — back to the re-fetched task list, keeping the mode. */
    fun reset() {
        // Replacing the whole state clears task, scan fields, queued, error and the manual sheet,
        // and sets loading to false, so the loadTasks gate below passes.
        _uiState.value = UiState(mode = _uiState.value.mode)
        loadTasks()
    }

    /** Dismiss the error banner. */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /** The code of the cell with [id] (a task's target), for display; null when it can't be read. */
    suspend fun locationCode(id: String): String? = (repository.locationById(id) as? WmsResult.LocationResolved)?.location?.code

    /** Terminal success — the task was completed by the server. */
    private fun done(task: PutawayTaskOut) {
        _feedback.tryEmit(ScanOutcome.TASK_DONE)
        // The task is replaced with the copy returned by the server.
        _uiState.update { it.copy(loading = false, task = task, step = Step.Done, queued = false, error = null) }
    }

    /**
     * The completion was QUEUED to the offline outbox rather than confirmed by the
     * server. Gives success feedback — the task is handled, just deferred.
     */
    private fun queued() {
        // Queued emits the same TASK_DONE feedback as a confirmed completion and keeps the task as
        // it was before completion. Only the queued flag tells the two apart.
        _feedback.tryEmit(ScanOutcome.TASK_DONE)
        _uiState.update { it.copy(loading = false, step = Step.Done, queued = true, error = null) }
    }

    private fun fail(message: String) {
        // The step is left unchanged, so the operator retries from the same screen.
        _feedback.tryEmit(ScanOutcome.ERROR)
        _uiState.update { it.copy(loading = false, error = message) }
    }

    /**
     * Resolve a manual-override bin entry: first as a location code, and if that
     * is not found, as a bin barcode.
     */
    private suspend fun resolveManualLocation(input: String): WmsResult {
        // Only a NotFound from the code lookup falls through to the barcode lookup. Denied, Error
        // or any other result is returned as is, so a failed code lookup never tries the barcode.
        val byCode = repository.locationByCode(input)
        if (byCode !is WmsResult.NotFound) return byCode
        return repository.resolveLocationByBarcode(input)
    }
}
