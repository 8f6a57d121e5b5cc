/*
 * Drives a scan inspector screen: each scanned code is normalized, looked up through the
 * repository, and the result is published as one immutable InspectorUiState in a StateFlow.
 * Earlier results with a lookup are kept on a bounded back stack so back() can restore them. If
 * the lookup fails, the last cached lookup for the code is shown with a banner that says why.
 * Bind, move, flag and putaway writes all pass through write(), which allows one write at a time
 * through busyWrite, gives each call a fresh idempotency key and reloads the lookup after a direct
 * success.
 */
package store.denco.assembler.feature.inspector

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.ScanLookupDto
import store.denco.assembler.data.outbox.FlagCellOp
import store.denco.assembler.data.outbox.InventoryTransferOp
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.ReceiptOp
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.data.wms.CountFlagRequest
import store.denco.assembler.data.wms.InventoryReceiptRequest
import store.denco.assembler.data.wms.InventoryTransferRequest
import store.denco.assembler.data.wms.ScanLookupCache
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

@HiltViewModel
class ScanInspectorViewModel @Inject constructor(
    private val repository: WmsRepository,
    private val cache: ScanLookupCache,
    savedState: SavedStateHandle,
    private val outbox: Outbox? = null,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    companion object {
        const val ARG_CODE = "code"
        const val ARG_LOCATION_ID = "location_id"
        const val ARG_PLACE_CODE = "place_code"
        /**
         * Once the back stack holds this many states, the oldest one is dropped before another is
         * pushed.
         */
        const val STACK_MAX = 5
        /**
         * Sent as the reason on every transfer request that move() builds.
         */
        const val MOVE_REASON = "Товар лежал не там, где числится"
        private const val ORDER_ON_HOLD = "ON_HOLD"
    }

    private val _state = MutableStateFlow(InspectorUiState())
    val state: StateFlow<InspectorUiState> = _state.asStateFlow()

    /**
     * The lookup job for the latest scan; it is cancelled so a slower, older lookup cannot
     * overwrite a newer one.
     */
    private var inFlight: Job? = null

    /**
     * Previous screen states, newest last; back() pops from the end.
     */
    private val stack = ArrayDeque<InspectorUiState>()

    /**
     * The session place is set before the initial lookup, so that first scanLookup call already
     * carries it.
     */
    init {
        val sessionPlace = savedState.get<String>(ARG_LOCATION_ID)?.takeIf { it.isNotBlank() }
        val sessionPlaceCode = savedState.get<String>(ARG_PLACE_CODE)?.takeIf { it.isNotBlank() }
        _state.value = _state.value.copy(
            sessionPlaceId = sessionPlace,
            sessionPlaceCode = sessionPlaceCode,
        )
        val initial = savedState.get<String>(ARG_CODE)
        if (!initial.isNullOrBlank()) onCode(initial)
    }

    fun onCode(raw: String) {
        val code = normalizeScan(raw)
        if (code.isEmpty()) return
        inFlight?.cancel()
        val current = _state.value
        // Only a state that had a lookup and a different code is pushed, so rescanning the same
        // code or replacing a failed lookup adds no entry.
        if (current.lookup != null && current.code != code) {
            if (stack.size >= STACK_MAX) stack.removeFirst()
            stack.addLast(current)
        }
        // The old lookup, banner and place path are cleared at once so the screen does not show
        // data for the previous code while loading.
        _state.value = _state.value.copy(
            code = code, loading = true, lookup = null,
            staleAt = null, banner = null, stackDepth = stack.size, placePath = emptyList(),
        )
        inFlight = viewModelScope.launch {
            apply(code, repository.scanLookup(code, _state.value.sessionPlaceId))
        }
    }

    fun clearBanner() {
        _state.value = _state.value.copy(banner = null)
    }

    fun openStep(id: String) {
        _state.value = _state.value.copy(placePath = _state.value.placePath + id)
    }

    /**
     * Keeps the first depth steps; for example, path [a, b, c] with depth 2 becomes [a, b].
     */
    fun popTo(depth: Int) {
        _state.value = _state.value.copy(placePath = _state.value.placePath.take(depth))
    }

    /**
     * Unwinds the place path one step first, and only then the scan history; returns false when
     * neither has anything left, so the caller can handle back itself.
     */
    fun back(): Boolean {
        val state = _state.value
        if (state.placePath.isNotEmpty()) {
            popTo(state.placePath.lastIndex)
            return true
        }
        val previous = stack.removeLastOrNull() ?: return false
        inFlight?.cancel()
        // busyWrite is reset because the saved state may have been captured during a write, and a
        // stale true would block every later write.
        _state.value = previous.copy(busyWrite = false, stackDepth = stack.size)
        return true
    }

    private fun apply(code: String, result: WmsResult) {
        if (result !is WmsResult.ScanLookupLoaded) {
            _state.value = offlineOrRefusal(code, result)
            return
        }
        val dto = result.lookup
        // Each successful lookup is cached, so offline and server error results for this code can
        // show it as last known data.
        cache.put(code, dto)
        val kind = InspectorKind.of(dto)
        val place = dto.place
        // Opening a location makes it the session place; other kinds keep the current session
        // place id and code.
        val openedLocation = if (kind == InspectorKind.Location) place?.locationId else null
        _state.value = _state.value.copy(
            code = code,
            loading = false,
            lookup = dto,
            kind = kind,
            staleAt = null,
            banner = bannerOf(kind, dto),
            stackDepth = stack.size,
            sessionPlaceId = openedLocation ?: _state.value.sessionPlaceId,
            sessionPlaceCode = if (openedLocation != null) place?.locationCode
            else _state.value.sessionPlaceCode,
        )
    }

    /**
     * Offline and ServerError fall back to cached data, Denied and other failures show only a
     * banner, and NotFound marks the code as unknown.
     */
    private fun offlineOrRefusal(code: String, result: WmsResult): InspectorUiState {
        // The lookup was already cleared in onCode, so branches that do not set it show no lookup.
        val base = _state.value.copy(
            code = code, loading = false,
            stackDepth = stack.size,
        )
        return when (result) {
            is WmsResult.Offline -> withLastKnown(base, code, InspectorBanner.Offline(cache.get(code)?.at))
            is WmsResult.ServerError -> withLastKnown(base, code, InspectorBanner.ServerRefused(result.message, false))
            is WmsResult.Denied -> base.copy(banner = InspectorBanner.ServerRefused(result.message, true))
            is WmsResult.NotFound -> base.copy(kind = InspectorKind.Unknown, banner = InspectorBanner.Unknown)
            else -> base.copy(banner = InspectorBanner.ServerRefused(readDetail(result), false))
        }
    }

    /**
     * staleAt takes the cache timestamp so the screen can show how old the data is; with no cache
     * entry the kind becomes Unknown.
     */
    private fun withLastKnown(
        base: InspectorUiState,
        code: String,
        banner: InspectorBanner,
    ): InspectorUiState {
        val cached = cache.get(code)
        return base.copy(
            lookup = cached?.lookup,
            kind = cached?.lookup?.let { InspectorKind.of(it) } ?: InspectorKind.Unknown,
            staleAt = cached?.at,
            banner = banner,
        )
    }

    /**
     * Chooses the banner for a loaded lookup; a null result means no banner.
     */
    private fun bannerOf(kind: InspectorKind, dto: ScanLookupDto): InspectorBanner? = when (kind) {
        InspectorKind.Unknown -> InspectorBanner.Unknown
        // Takes the larger count, so a total of 0 with 3 listed candidates still reports 3.
        InspectorKind.Ambiguous -> InspectorBanner.Choice(maxOf(dto.candidatesTotal, dto.candidates.size))
        InspectorKind.Crpt -> InspectorBanner.Crpt
        InspectorKind.Order -> when {
            // An on hold order always shows that banner, even when visibility is limited.
            dto.order?.status == ORDER_ON_HOLD -> InspectorBanner.OrderOnHold
            else -> narrow(dto)
        }
        // Limited visibility takes priority; otherwise the SKU shows the server's recommendation
        // and recommended location code.
        InspectorKind.Sku -> narrow(dto) ?: InspectorBanner.Advice(
            dto.recommendation,
            dto.recommendedLocationCode,
        )
        else -> narrow(dto)
    }

    /**
     * Returns null when visibility is absent, or complete with no limits; any other case gives a
     * Narrow banner with the server note.
     */
    private fun narrow(dto: ScanLookupDto): InspectorBanner? {
        val visibility = dto.visibility ?: return null
        if (visibility.complete && visibility.limits.isEmpty()) return null
        return InspectorBanner.Narrow(visibility.note)
    }

    // Reuses the session place when the scanned code matches it, otherwise asks the server.
    private suspend fun resolvePlace(code: String): String? {
        val clean = code.trim()
        if (clean.isBlank()) return null
        val s = _state.value
        if (s.sessionPlaceCode == clean) s.sessionPlaceId?.let { return it }
        return (repository.locationByCode(clean) as? WmsResult.LocationResolved)?.location?.id
    }

    /**
     * Shown when the scanned place code could not be resolved to a location id.
     */
    private fun placeUnknown() {
        _state.value = _state.value.copy(
            banner = InspectorBanner.ServerRefused(
                context.getString(R.string.inspector_dialog_place_unknown), false,
            ),
        )
    }

    /**
     * Puts away the shown container: the putaway task is looked up by its handling unit code, then
     * completed at the resolved location.
     */
    fun placeContainerByCode(code: String) {
        // Without a handling unit code the scanned code is used, and a blank code returns before
        // anything starts.
        val handlingUnitCode = _state.value.lookup?.place?.handlingUnitCode
            ?: _state.value.code.orEmpty().ifBlank { return }
        // busyWrite is held while the place resolves so a second tap cannot start a parallel
        // write.
        if (_state.value.busyWrite) return
        _state.value = _state.value.copy(busyWrite = true)
        viewModelScope.launch {
            val locationId = resolvePlace(code)
            // Cleared before write() runs, since write() returns at once while busyWrite is still
            // set.
            _state.value = _state.value.copy(busyWrite = false)
            if (locationId == null) { placeUnknown(); return@launch }
            write(InspectorWrite.Move) { key ->
                val task = repository.putawayTaskByContainer(handlingUnitCode)
                if (task is WmsResult.PutawayStarted) {
                    repository.completePutaway(task.task.id, locationId = locationId, idempotencyKey = key)
                } else {
                    // Any result other than a started task is passed on, so write() reports it as
                    // a failure.
                    task
                }
            }
        }
    }

    fun bindToPlaceByCode(code: String, quantity: Int) {
        // Needs a loaded SKU; bindToPlace would silently do nothing without one.
        if (_state.value.lookup?.skuId == null || _state.value.busyWrite) return
        _state.value = _state.value.copy(busyWrite = true)
        viewModelScope.launch {
            val locationId = resolvePlace(code)
            _state.value = _state.value.copy(busyWrite = false)
            if (locationId == null) { placeUnknown(); return@launch }
            bindToPlace(locationId, quantity)
        }
    }

    fun moveToPlaceByCode(
        fromLocationId: String,
        code: String,
        quantity: Int,
        moveReserved: Boolean,
    ) {
        if (_state.value.busyWrite) return
        _state.value = _state.value.copy(busyWrite = true)
        viewModelScope.launch {
            val toLocationId = resolvePlace(code)
            _state.value = _state.value.copy(busyWrite = false)
            if (toLocationId == null) { placeUnknown(); return@launch }
            // The trimmed scanned code is sent as the target location code along with the resolved
            // id.
            move(fromLocationId, toLocationId, quantity, moveReserved, code.trim())
        }
    }

    /**
     * Records a receipt of quantity units of the shown SKU at the location, routed through the
     * outbox under the same key that write() creates.
     */
    fun bindToPlace(locationId: String, quantity: Int) {
        val skuId = _state.value.lookup?.skuId ?: return
        val request = InventoryReceiptRequest(skuId, locationId, quantity)
        write(InspectorWrite.Bind) { key ->
            outbox.dispatch(
                ReceiptOp(request),
                context.getString(R.string.inspector_outbox_bind), idempotencyKey = key,
            ) { repository.writeReceipt(request, it) }
        }
    }

    /**
     * Transfers quantity of the shown SKU between two locations; it does nothing when no SKU is
     * loaded.
     */
    fun move(
        fromLocationId: String,
        toLocationId: String,
        quantity: Int,
        moveReserved: Boolean,
        toLocationCode: String,
    ) {
        val skuId = _state.value.lookup?.skuId ?: return
        val moveRequest = InventoryTransferRequest(
            skuId = skuId,
            fromLocationId = fromLocationId,
            toLocationId = toLocationId,
            quantity = quantity,
            moveReserved = moveReserved,
            reason = MOVE_REASON,
            toLocationCode = toLocationCode,
        )
        write(InspectorWrite.Move) { key ->
            outbox.dispatch(
                InventoryTransferOp(moveRequest),
                context.getString(R.string.inspector_outbox_move), idempotencyKey = key,
            ) { repository.transferInventory(moveRequest, it) }
        }
    }

    /**
     * The idempotency key is also put into the request, so any replay of the queued operation
     * reuses it.
     */
    fun flag(locationId: String, skuId: String?) {
        write(InspectorWrite.Flag) { key ->
            outbox.dispatch(
                FlagCellOp(CountFlagRequest(locationId, skuId, key)),
                context.getString(R.string.inspector_outbox_flag), idempotencyKey = key,
            ) { repository.flagCell(locationId, skuId, key, it) }
        }
    }

    /**
     * Runs one write at a time: a call while busyWrite is set is ignored, not queued.
     */
    private fun write(kind: InspectorWrite, call: suspend (String) -> WmsResult) {
        if (_state.value.busyWrite) return
        _state.value = _state.value.copy(busyWrite = true)
        viewModelScope.launch {
            // A new key for each call; repeating the same request object as a new action still
            // gets a new key.
            val idempotencyKey = UUID.randomUUID().toString()
            val result = call(idempotencyKey)
            val queued = result.isQueued()
            // Queued results count as success, because the outbox is expected to deliver them
            // later.
            val ok = queued || result is WmsResult.WriteOk ||
                result is WmsResult.InventoryMoved || result is WmsResult.CellFlagged ||
                result is WmsResult.PutawayCompleted
            _state.value = _state.value.copy(
                banner = InspectorBanner.Written(ok, readDetail(result), queued),
                busyWrite = false,
            )
            // Only a direct success reloads the lookup; a queued write has not changed the server
            // yet, and flagging does not change stock.
            if (ok && !queued && kind != InspectorWrite.Flag) refresh()
        }
    }

    /**
     * Updates only lookup and kind, so the Written banner stays; a failed reload is ignored and
     * the old lookup remains.
     */
    private suspend fun refresh() {
        val code = _state.value.code ?: return
        if (code.isBlank()) return
        val result = repository.scanLookup(code, _state.value.sessionPlaceId)
        if (result is WmsResult.ScanLookupLoaded) {
            cache.put(code, result.lookup)
            _state.value = _state.value.copy(
                lookup = result.lookup,
                kind = InspectorKind.of(result.lookup),
            )
        }
    }

    /**
     * Gives the server message for failure results that carry one, and null for all others.
     */
    private fun readDetail(result: WmsResult): String? = when (result) {
        is WmsResult.Denied -> result.message
        is WmsResult.Error -> result.message
        is WmsResult.ServerError -> result.message
        is WmsResult.Conflict -> result.message
        else -> null
    }
}
