/*
 * Drives the screen for one handling unit. load fetches the unit, then its location label, then
 * its contents, and every result is folded into one UiState flow. A scan takes one of three paths:
 * a busy scan when a dock is open, placement when it classifies as a location, or otherwise a
 * pending item whose SKU identity is resolved in the background. submit and retry pass a pending
 * item or a failed row to send, which dispatches an unpack scan through the outbox, records a row
 * per client scan id and may refresh the unit and its contents. While the shared loading flag is
 * set, SKU scans, submits, retries and dock openings are ignored.
 */
package store.denco.assembler.feature.wms

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.core.asError
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.data.outbox.HandlingUnitScanOp
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.wms.HandlingUnitOut
import store.denco.assembler.data.wms.HandlingUnitUnpackScanRequest
import store.denco.assembler.data.wms.InventorySearchResult
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.wms.receive.ChipData
import store.denco.assembler.feature.wms.stock.SkuIdentityData

/**
 * ViewModel WMS · Содержимое тары. По открытию HU загружает саму тару, её локацию и
 * «что внутри», обрабатывает сканы и отправляет извлечение товара через outbox (`dispatch`).
 * `pendingBarcode` — неразрешённое сканирование.
 */
@HiltViewModel
class WmsContainerContentViewModel @Inject constructor(
    internal val repository: WmsRepository,
    @ApplicationContext internal val context: Context,
    internal val outbox: Outbox? = null,
) : ViewModel() {

    /**
     * One line of the send log, keyed by clientScanId. send writes it as SENDING before dispatch
     * and later passes the outcome's row through the same upsertRow. retry refuses rows with
     * fromHistory set.
     */
    data class ScanRow(
        val clientScanId: String,
        val barcode: String,
        val quantity: Int,
        val status: RowStatus,
        val message: String? = null,
        val applied: Boolean = false,
        val fromHistory: Boolean = false,
    )

    enum class RowStatus { SENDING, CONFIRMED, WARNING, FAILED }

    /**
     * The whole screen state as one immutable value. Every change is a copy inside update, so
     * concurrent coroutines each apply their change to the latest value. The pending fields
     * describe the single item awaiting submit: pendingWriteCode gates submit, pendingScanId is
     * reused across submits, and pendingQuantity starts at 1.
     */
    data class UiState(
        val huId: String = "",
        val loading: Boolean = false,
        val unit: HandlingUnitOut? = null,
        val locationLabel: String? = null,
        val rows: List<ScanRow> = emptyList(),
        val pendingBarcode: String? = null,
        val pendingQuantity: Int = 1,
        val pendingScanId: String? = null,
        val pendingIdentity: SkuIdentityData? = null,
        val pendingWriteCode: String? = null,
        val pendingSkuId: String? = null,
        val closed: Boolean = false,
        val outcome: ContainerOutcome? = null,
        val error: String? = null,
        /** «Что внутри» тары. */
        val contents: PlaceContentsDto? = null,
        val contentsLoading: Boolean = false,
        val contentsError: OperatorError? = null,
        val confirmConsume: Boolean = false,
        val searchOpen: Boolean = false,
        val searchQuery: String = "",
        val searchLoading: Boolean = false,
        val searchResults: List<InventorySearchResult>? = null,
        val searchError: String? = null,
        /** Structured load failure при открытии HU. */
        val loadError: OperatorError? = null,
        val chip: ChipData? = null,
    )

    /**
     * Internal, so code elsewhere in the module can write it directly; screens see only the
     * read-only uiState.
     */
    internal val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * One-shot scan feedback with no replay. The extra buffer of 8 lets tryEmit return without
     * suspending while collectors lag; once the buffer is full, or when nothing collects, an
     * emitted outcome is dropped.
     */
    internal val _feedback = MutableSharedFlow<ScanOutcome>(extraBufferCapacity = 8)
    val feedback: SharedFlow<ScanOutcome> = _feedback.asSharedFlow()

    /**
     * Tracks only the current HU load, so a new load can cancel it. Contents and identity fetches
     * run in separate coroutines that are not tracked here.
     */
    private var loadJob: Job? = null

    fun load(huId: String) {
        if (huId.isBlank()) return
        // Re-opening the same HU is a no-op only once its unit has loaded, so a failed open can be
        // retried with the same id.
        if (_uiState.value.huId == huId && _uiState.value.unit != null) return
        loadJob?.cancel()
        // Replaces the whole state, dropping the previous HU's rows, pending item, contents and
        // errors, and sets loading.
        _uiState.value = UiState(huId = huId, loading = true)
        loadJob = viewModelScope.launch {
            try {
                when (val loaded = repository.handlingUnit(huId)) {
                    is WmsResult.HandlingUnitLoaded -> {
                        _uiState.update { it.copy(unit = loaded.unit) }
                        // loadLocation suspends, so the label is fetched before loadContents
                        // starts. A unit without a locationId keeps a null label.
                        loaded.unit.locationId?.let { loadLocation(it) }
                        loadContents()
                    }
                    else -> _uiState.update {
                        // Any result other than HandlingUnitLoaded becomes a structured loadError.
                        // unit stays null, so a later load of the same id is not short-circuited.
                        it.copy(
                            loadError = loaded.asError(
                                context,
                                containerError(
                                    context,
                                    R.string.wms_container_content_open_what,
                                    R.string.wms_container_content_open_next,
                                ),
                            ),
                        )
                    }
                }
            } finally {
                // This runs in `finally`, so `loading` is cleared even on failure. A load cancelled
                // by a newer one leaves it to that load. Otherwise every scan and submit would stay blocked.
                if (isActive) _uiState.update { it.copy(loading = false) }
            }
        }
    }

    internal suspend fun refreshUnit() {
        // Reloads whichever HU is current at call time. Any result other than HandlingUnitLoaded
        // keeps the previous unit.
        val id = _uiState.value.huId
        (repository.handlingUnit(id) as? WmsResult.HandlingUnitLoaded)?.let { loaded ->
            _uiState.update { it.copy(unit = loaded.unit) }
        }
    }

    internal suspend fun loadLocation(locationId: String) {
        val result = repository.locationById(locationId) as? WmsResult.LocationResolved ?: return
        // The label prefers barcode, then code, then name. For example, a location with no barcode
        // but a code shows the code; one with none of the three gets a null label.
        _uiState.update { it.copy(locationLabel = result.location.barcode ?: result.location.code ?: result.location.name) }
    }

    /** «Что внутри» тары; результат применяется через [withContents]. */
    fun loadContents() {
        val huId = _uiState.value.huId
        if (huId.isBlank()) return
        // Clears the previous contents error as the new fetch starts; withContents receives the
        // result, including a failed one.
        _uiState.update { it.copy(contentsLoading = true, contentsError = null) }
        viewModelScope.launch {
            val result = repository.placeContents(handlingUnitId = huId)
            // Contents that arrive after another HU was opened are not applied.
            _uiState.update { if (it.huId != huId) it else it.withContents(context, result) }
        }
    }

    /**
     * Кодированное сканирование. При открытом dock код уходит в [busyScan];
     * код локации размещает тару там; иначе — как у SKU.
     */
    fun onScanCode(raw: String) {
        val snapshot = _uiState.value
        // The dock check comes first, so while a dock is open even a location barcode is handled
        // as a busy scan instead of moving the container.
        if (snapshot.dockOpen) {
            busyScan(snapshot, raw.trim())
            return
        }
        if (classifyScan(raw) == ScanClass.LOCATION) {
            placeAtLocation(raw)
            return
        }
        onScanSku(raw)
    }

    /**
     * Товарный код: если стадия HU не позволяет работу — ошибка; иначе
     * открывает pending по коду и запрашивает identity SKU.
     */
    fun onScanSku(raw: String) {
        val code = raw.trim()
        val snapshot = _uiState.value
        // Blank codes and scans made during a load or send are dropped silently, with no feedback.
        if (code.isBlank() || snapshot.loading) return
        // canHandle is checked before the dock. An unready HU therefore reports its lifecycle
        // stage even with a dock open, or a dash when no unit is loaded.
        if (!snapshot.canHandle) {
            _feedback.tryEmit(ScanOutcome.ERROR)
            val stage = snapshot.unit?.lifecycle ?: "—"
            _uiState.update {
                it.copy(error = context.getString(R.string.wms_container_content_not_ready, stage))
            }
            return
        }
        // onScanSku is public, so the dock check is repeated for callers that skip onScanCode.
        if (snapshot.dockOpen) {
            busyScan(snapshot, code)
            return
        }
        // The pending item is set before the identity fetch is launched. resolveIdentity applies
        // its result only while pendingBarcode still equals this code.
        _uiState.update { it.pendingFromScan(context, code) }
        resolveIdentity(code)
    }

    private fun busyScan(snapshot: UiState, barcode: String) {
        // Feedback is ACCEPTED only when the scanned code matches the open dock's write code. The
        // visible outcome comes from busyScanOutcome either way.
        _feedback.tryEmit(
            if (barcode == snapshot.pendingWriteCode) ScanOutcome.ACCEPTED else ScanOutcome.ERROR,
        )
        val outcome = snapshot.busyScanOutcome(context, barcode)
        _uiState.update { it.copy(outcome = outcome) }
    }

    /**
     * Identity preview. Состояние обновляется, только если pending всё ещё
     * относится к этому коду.
     */
    private fun resolveIdentity(code: String) {
        viewModelScope.launch {
            val result = repository.resolveSkuByBarcode(code)
            val sku = (result as? WmsResult.SkuResolved)?.sku
            // The outcome is built from the raw result, so a failed lookup still produces an
            // outcome even though sku is null.
            val outcome = result.identityOutcome(context, code)
            _uiState.update {
                // If pendingBarcode no longer equals code, for example after another scan, this
                // late result is dropped entirely.
                if (it.pendingBarcode != code) return@update it
                // On a failed lookup the earlier identity and SKU id are kept, but outcome is
                // still replaced.
                it.copy(
                    pendingIdentity = sku?.let { resolved -> resolved.containerIdentity(code) } ?: it.pendingIdentity,
                    pendingSkuId = sku?.id ?: it.pendingSkuId,
                    outcome = outcome,
                )
            }
        }
    }

    /** Открыть dock для строки содержимого; без кода записи — ошибка. */
    fun openDockForRow(row: PlaceContentItemDto) {
        if (_uiState.value.loading) return
        // A row whose writeCode is null cannot be opened; the operator gets ERROR feedback and the
        // no-barcode outcome instead.
        val code = row.writeCode() ?: run {
            _feedback.tryEmit(ScanOutcome.ERROR)
            _uiState.update { it.copy(outcome = row.noBarcodeOutcome(context)) }
            return
        }
        _uiState.update { it.openedForRow(context, row, code) }
    }

    /** Новое количество сбрасывает client scan id pending-а. */
    fun setPendingQuantity(quantity: Int) {
        if (quantity < 1) return
        // Clearing the id makes the next submit create a new UUID, so a send with the new quantity
        // never reuses an id already sent with the old quantity.
        _uiState.update { it.copy(pendingQuantity = quantity, pendingScanId = null) }
    }

    fun cancelPending() {
        _uiState.update { it.clearPending() }
    }

    /**
     * Commit через outbox. Client scan id pending-а переиспользуется; если его
     * ещё нет — создаётся новый UUID.
     */
    fun submit() {
        val snapshot = _uiState.value
        val code = snapshot.pendingWriteCode ?: return
        if (snapshot.loading) return
        val scanId = snapshot.pendingScanId ?: UUID.randomUUID().toString()
        // The id is stored before sending, so a later submit with the same pending item resends
        // under the same id. For example, the first submit creates id A, and a resend uses A
        // again.
        _uiState.update { it.copy(pendingScanId = scanId) }
        send(scanId, code, snapshot.pendingQuantity)
    }

    fun retry(row: ScanRow) {
        // History rows are never resent. Other rows are resent with their original id, code and
        // quantity.
        if (_uiState.value.loading || row.fromHistory) return
        send(row.clientScanId, row.barcode, row.quantity)
    }

    private fun send(scanId: String, code: String, quantity: Int) {
        // huId is read once, so the dispatch and its outbox key target this HU even if the state
        // changes during the send.
        val huId = _uiState.value.huId
        upsert(ScanRow(scanId, code, quantity, RowStatus.SENDING, context.getString(R.string.wms_container_content_sending_note)))
        // loading blocks further SKU scans, submits, retries and dock openings until the finally
        // block clears it.
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            try {
                // dispatch receives the op, a readable label, an "hu:"-prefixed key and the scan
                // id. The lambda forwards its argument as the last parameter of unpackScan.
                val result = dispatch(
                    outbox,
                    HandlingUnitScanOp(huId, HandlingUnitUnpackScanRequest(code, quantity, scanId)),
                    context.getString(R.string.wms_container_content_outbox_scan, code, quantity),
                    "hu:$huId",
                    scanId,
                ) { repository.unpackScan(huId, code, quantity, scanId, it) }
                val scanOutcome = result.scanSendOutcome(context, scanId, code, quantity)
                upsert(scanOutcome.row)
                _feedback.tryEmit(scanOutcome.feedback)
                // Pending is cleared through clearPendingIfMine with this scanId, and only when
                // the outcome asks for it. outcome and error are overwritten either way.
                _uiState.update { state ->
                    (if (scanOutcome.clearPending) state.clearPendingIfMine(scanId) else state)
                        .copy(outcome = scanOutcome.outcome, error = scanOutcome.error)
                }
                // refreshUnit is awaited inside try, so loading stays set until the unit is
                // reloaded. loadContents only launches its own fetch and does not hold loading.
                if (scanOutcome.refreshUnit) {
                    refreshUnit()
                    loadContents()
                }
            } finally {
                // Runs on success, failure or cancellation, so loading never stays set after a
                // send ends.
                _uiState.update { it.copy(loading = false) }
            }
        }
    }

    private fun upsert(row: ScanRow) {
        // Goes through update, so rows from concurrent sends merge against the latest list.
        _uiState.update { it.copy(rows = upsertRow(it.rows, row)) }
    }
}
