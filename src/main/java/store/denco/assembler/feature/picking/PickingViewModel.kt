/*
 * Runs the picking screen: navigation arguments become a list of line ids and a pick scope, and
 * one MutableStateFlow of PickingUiState is handed to every helper controller (loader, advance,
 * confirm queue, place resolver, problem controller, scan cycle, walk controller), so all of them
 * read and update the same screen state. Public methods mostly forward to one helper, while onCode
 * first diverts pack-zone labels and expands manual barcode tails before the scan cycle sees the
 * code. In init the loader starts, one collector keeps a claim on the active stop, and another
 * reloads whenever the list drains. On clearing, local partial picks are staged and the queue is
 * flushed.
 */
package store.denco.assembler.feature.picking

import android.content.Context

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

import store.denco.assembler.R
import store.denco.assembler.data.auth.JwtRole
import store.denco.assembler.data.offline.PickOpStore
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.ServiceLabel
import store.denco.assembler.data.scan.classifyServiceLabel
import store.denco.assembler.data.store.LastSessionStore
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.accessToken
import store.denco.assembler.data.store.cartCode
import store.denco.assembler.data.store.cartOrNull
import store.denco.assembler.data.store.pickMode
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.feature.picking.cart.CartCode
import store.denco.assembler.feature.picking.place.PlaceStopClaims

@HiltViewModel
class PickingViewModel @Inject constructor(
    private val repository: WmsRepository,
    savedStateHandle: SavedStateHandle,
    private val lastSession: LastSessionStore,
    private val secureStore: SecureStore,
    @ApplicationContext private val context: Context,
    // По умолчанию — без офлайн-хранилища операций и без outbox.
    private val opStore: PickOpStore = PickOpStore.NONE,
    private val outbox: Outbox? = null,
) : ViewModel() {

    /**
     * The argument is a comma-separated string; a missing argument gives an empty list, and blanks
     * are dropped, so " a, ,b" becomes ["a", "b"].
     */
    private val lineIds: List<String> = savedStateHandle.get<String>(ARG_LINE_IDS).orEmpty()
        .split(',').map(String::trim).filter(String::isNotEmpty)

    /**
     * The company id arrives as a string; a non-numeric value becomes null rather than failing.
     */
    private val scope = PickScope.fromArgs(
        rackId = savedStateHandle[ARG_RACK_ID],
        rackCode = savedStateHandle[ARG_RACK_CODE],
        aisleCode = savedStateHandle[ARG_AISLE_CODE],
        companyId = savedStateHandle.get<String>(ARG_COMPANY_ID)?.toIntOrNull(),
        clientName = savedStateHandle[ARG_CLIENT_NAME],
        zoneCode = savedStateHandle[ARG_ZONE_CODE],
        marketplace = savedStateHandle[ARG_MARKETPLACE],
    )

    /**
     * The cart comes from the secure store, so a cart scanned earlier is shown again when the
     * screen is re-created.
     */
    private val _uiState = MutableStateFlow(
        PickingUiState(
            scopeLabel = scope.label(context),
            scopeEmptyText = scope.emptyText(context),
            cartCode = secureStore.cartOrNull,
        )
    )
    val uiState: StateFlow<PickingUiState> = _uiState.asStateFlow()

    /** Режим боксов (pickMode == "place") — только для скоупа All. */
    val startsInPlaceMode: Boolean = secureStore.pickMode == "place" && scope is PickScope.All

    /** One-shot события для сканер-фидбэка. Replay 0; extraBufferCapacity
     *  держит хвост быстрых событий. */
    private val _feedback = MutableSharedFlow<ScanOutcome>(extraBufferCapacity = 8)
    /**
     * Senders use tryEmit, so when the 8-slot buffer is full the event is not delivered instead of
     * suspending the caller.
     */
    val feedback: SharedFlow<ScanOutcome> = _feedback.asSharedFlow()

    /** Поздние уведомления: приходят событием, а не через состояние экрана.
     *  Replay 0, extraBufferCapacity — как у [feedback]. */
    private val _lateNotices = MutableSharedFlow<ScanNotice>(extraBufferCapacity = 8)
    val lateNotices: SharedFlow<ScanNotice> = _lateNotices.asSharedFlow()

    /**
     * Property initializers run top to bottom, so the loader and the queue must be declared before
     * the helpers that receive them.
     */
    private val loader = PickListLoader(_uiState, repository, viewModelScope, lineIds, scope, opStore, context)
    private val advance = PickAdvance(_uiState, viewModelScope, loader, ::focus)
    /**
     * The cart is passed as a lambda read at call time, so a cart scanned after construction is
     * still seen; the APPLIED callback feeds the scanner feedback stream.
     */
    private val queue =
        PickConfirmQueue(_uiState, repository, viewModelScope, ::load, { _feedback.tryEmit(ScanOutcome.APPLIED) }, outbox, context) { secureStore.cartOrNull }
    /**
     * When a stop claim is lost, loseStop removes the committed row and reports the error.
     */
    private val claims = PlaceStopClaims(
        repository, viewModelScope,
        warn = { text, detail, committedLineId -> loseStop(text, detail, committedLineId) },
        context = context,
    )
    private val places = PickPlaceResolver(_uiState, repository, viewModelScope, context)
    private val problems = PickProblemController(_uiState, queue, advance, ::focus, context)
    /**
     * Misses are resolved through the loader, late results go out as lateNotices, and a cart code
     * seen by the scan cycle comes back to onCartScanned.
     */
    private val scan = PickScanCycle(
        _uiState, queue, advance, places, problems, ::focus, lastSession, context,
        PickMissResolver(
            loader, viewModelScope,
            { _lateNotices.tryEmit(it) },
            zoneOfflineMiss(scope, repository, context),
        ),
        ::onCartScanned,
    )
    /**
     * The walk flushes through flush(true), so local partials are staged before a list is closed.
     */
    private val walk = PickWalkController(_uiState, repository, viewModelScope, loader, { flush(true) }, opStore, outbox, context)

    init {
        // The module is remembered under a user key derived from the current access token.
        lastSession.rememberModule(JwtRole.userKey(secureStore.accessToken), "wms_picking")
        loader.start()
        // Держим заявку на активный стоп; пока он не определён — под HOLD_ID.
        viewModelScope.launch {
            // distinctUntilChanged means hold runs only when the id/key pair changes; a null id is
            // held under HOLD_ID.
            _uiState.map { it.activeStopId() to it.activeStopKey() }
                .distinctUntilChanged()
                .collect { (rawId, key) -> claims.hold(rawId ?: HOLD_ID, key) }
        }
        // Всё закрыто и ничего не в полёте — перезагружаем разбор.
        viewModelScope.launch {
            // load runs each time the drained flag becomes true, including the first collected
            // value if it is already true; staying true does not reload again.
            _uiState.map { it.allClosed && it.inFlight.isEmpty() }.distinctUntilChanged().collect { drained ->
                if (drained) loader.load()
            }
        }
    }

    fun onCartScanned(code: String) {
        // A code that CartCode.normalize rejects is ignored; an accepted cart is persisted first,
        // then shown.
        val cart = CartCode.normalize(code) ?: return
        secureStore.cartCode = cart
        _uiState.update { it.copy(cartCode = cart) }
    }

    fun rememberPlaceMode() {
        // The stored mode is what startsInPlaceMode reads when the view model is next created.
        secureStore.pickMode = "place"
    }

    fun clearCart() {
        secureStore.cartCode = null
        _uiState.update { it.copy(cartCode = null) }
    }

    /** При закрытии списка сначала ставим в очередь локальные частичные отборы. */
    fun flush(closingList: Boolean = false): Job {
        // Staging comes first so the partial operations are already in the queue when this flush
        // runs.
        if (closingList) stageLocalPartials()
        return queue.flush(closingList)
    }

    private fun stageLocalPartials() {
        // Pairs each row index with its local partial operation; rows without one are skipped.
        val staged = _uiState.value.rows.mapIndexedNotNull { i, row -> row.localPartialOp()?.let { i to it } }
        if (staged.isEmpty()) return
        _uiState.update { state ->
            var rows = state.rows
            for ((i, op) in staged) {
                // The outcome is passed on only when it equals "deferred"; any other outcome is
                // passed as null.
                rows = rows.withStopOutcome(i, op.qtyPicked, op.outcome.takeIf { it == "deferred" })
            }
            state.copy(rows = rows)
        }
        // The queue gets the operations after the rows already show their outcomes.
        queue.enqueue(staged.map { it.second })
    }

    /** The summary request is taken by the screen that opens it; the list then offers to reopen it. */
    fun consumeSummary() {
        // Clears the pending walk request and marks the summary as dismissed in one update.
        _uiState.update { it.copy(walkRequested = false, summaryDismissed = true) }
    }

    fun clearNotice() {
        _uiState.update { it.copy(notice = null) }
    }

    fun load() = loader.load()

    fun setVerificationAvailable(available: Boolean) = scan.setVerificationAvailable(available)

    fun carryToPackers() = walk.carryToPackers()

    fun carryWithShortfall(): ScanNotice? {
        // The shortfall question is closed before any stop is processed.
        _uiState.update { it.copy(carryAsk = false) }
        // Отмечаем Partial по каждому недобранному стопу; открытая проблема
        // прерывает обход и выбирает её строку.
        var last: ScanNotice? = null
        while (true) {
            // partialStops is read afresh each pass, so every report changes which stop comes
            // first.
            val i = _uiState.value.partialStops().firstOrNull() ?: break
            val row = _uiState.value.rows[i]
            last = problems.reportProblem(PickProblem.Partial, row.takenUnits(), i)
            if (_uiState.value.pendingProblem != null) select(i)
            // The loop ends early when a report yields no notice or leaves a problem pending; that
            // last notice is returned.
            if (last == null || _uiState.value.pendingProblem != null) return last
        }
        // Reached only once no partial stops remain.
        walk.carryToPackers()
        return last
    }

    fun carryBack() {
        _uiState.update { it.copy(carryAsk = false) }
        // Moves the user to the first under-picked stop, if there is one.
        _uiState.value.partialStops().firstOrNull()?.let { select(it) }
    }

    /** Код со сканера или ручного ввода; метка pack-зоны уводит к упаковщикам. */
    fun onCode(code: String, origin: ScanOrigin): ScanNotice? {
        // A pack-zone label never reaches the scan cycle.
        if (classifyServiceLabel(code) == ServiceLabel.PackZone) return carryByLabel()
        // Ручной ввод может быть хвостом штрихкода — дополняем по строкам разбора.
        val full = if (origin == ScanOrigin.Manual) expandBarcodeTail(code, _uiState.value.rows) else code
        // Manual input has been expanded against the current rows; scanner input passes through
        // unchanged.
        return scan.onCode(full, origin)
    }

    /** Метка pack-зоны: с пустой тележкой — ошибка, иначе к упаковщикам. */
    private fun carryByLabel(): ScanNotice? {
        // With no units in the cart the label is refused with an error notice and nothing is
        // carried.
        if (_uiState.value.cartUnits <= 0) return _uiState.show(
            ScanNotice(context.getString(R.string.pick_flow_empty_cart), ScanNotice.Kind.Error, feel = PickFeel.NothingNew),
        )
        carryToPackers()
        return null
    }

    fun answerPack(units: Int) = scan.answerPack(units)

    fun dismissPack() = scan.dismissPack()

    fun scansLost(): ScanNotice? = scan.scansLost()

    fun takeFromHere(offer: PickTakeHere): ScanNotice? = scan.takeFromHere(offer)
    fun confirmManual(): ScanNotice? = scan.confirmManual()

    fun undoPick(undo: PickUndo): ScanNotice? = problems.undoPick(undo)

    // --------- инциденты по ячейке ---------

    fun reportProblem(problem: PickProblem, found: Int, index: Int = _uiState.value.activeIndex): ScanNotice? =
        problems.reportProblem(problem, found, index)

    fun cancelPendingProblem() = problems.cancelPendingProblem()

    fun clearProblem(): ScanNotice? = problems.clearProblem()

    fun explainLocked(): ScanNotice? = problems.explainLocked()

    fun flagCell(index: Int = _uiState.value.activeIndex): ScanNotice? = problems.flagCell(index)

    fun placeOpened() = places.placeOpened()

    fun closeWalk() = walk.closeWalk()

    fun backToList() = walk.backToList()

    fun openLastWalk() = walk.openLastWalk()

    /** Стоп потерян: убираем строку с [committedLineId] из разбора и показываем ошибку. */
    private fun loseStop(text: String, detail: String?, committedLineId: String?) {
        _uiState.update {
            // If no row holds the committed line, the state is left unchanged, but the error below
            // is still shown.
            val idx = it.rows.indexOfFirst { r -> r.lines.any { l -> l.lineId == committedLineId } }
            if (idx < 0) return@update it
            // Example: five rows, active index 3, removing row 1 gives active 2; removing row 4
            // while it is active gives 4, clamped to 3, the new last row.
            it.copy(
                rows = it.rows.filterIndexed { i, _ -> i != idx },
                // Строка выше активной — активный индекс сдвигается на одну назад.
                activeIndex = (if (idx < it.activeIndex) it.activeIndex - 1 else it.activeIndex)
                    .coerceIn(0, maxOf(it.rows.size - 2, 0)),
            )
        }
        // The error notice and the ERROR feedback are sent even when no row was removed.
        _uiState.show(ScanNotice(text, ScanNotice.Kind.Error, detail = detail))
        _feedback.tryEmit(ScanOutcome.ERROR)
    }

    override fun onCleared() {
        // Closing flush, so local partial picks are staged too.
        flush(closingList = true)
        // Заявки на стопы отпускаем, только если тележка пуста.
        if (_uiState.value.cart.isEmpty()) claims.releaseAllStops()
    }

    fun select(index: Int) {
        _uiState.update {
            // An out-of-range index leaves the state untouched; a valid one also issues a fresh
            // focus token.
            if (index >= 0 && index < it.rows.size) it.copy(activeIndex = index, focus = focus(index)) else it
        }
    }

    fun next() {
        _uiState.update {
            // Unlike select, stepping changes only the index and issues no focus token.
            if (it.hasNext) it.copy(activeIndex = it.activeIndex + 1) else it
        }
    }

    fun prev() {
        _uiState.update {
            if (it.hasPrev) it.copy(activeIndex = it.activeIndex - 1) else it
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /** Счётчик запросов фокуса: каждый вызов [focus] даёт новый токен,
     *  даже для той же строки. */
    private var focusSeq = 0

    /** Новый запрос фокуса на строку [rowIdx]; сам [_uiState] не меняет. */
    internal fun focus(rowIdx: Int): PickFocus = PickFocus(rowIdx, ++focusSeq)

    companion object {
        /** Id холда, пока активный стоп не определён. */
        private const val HOLD_ID = "active-stop"

        const val ADVANCE_DELAY_MS = 350L

        // Key of the comma-separated line id string parsed into lineIds.
        const val ARG_LINE_IDS = "lineIds"

        // Аргументы навигации, задающие скоуп разбора.
        const val ARG_RACK_ID = "rackId"
        const val ARG_RACK_CODE = "rackCode"
        const val ARG_AISLE_CODE = "aisleCode"
        const val ARG_COMPANY_ID = "companyId"
        const val ARG_CLIENT_NAME = "clientName"
        const val ARG_ZONE_CODE = "zoneCode"
        const val ARG_MARKETPLACE = "marketplace"

        /** Коды ошибок блокировок. */
        const val OP_IN_PROGRESS_CODE = "op_in_progress"
        const val TWINS_GATE_CODE_PREFIX = "twins_gate"
        const val PICKER_IS_TAKING_CODE = "picker_is_taking"

        // A var in the companion, so one value of 10 * 1_000 = 10 000 ms is shared by all
        // instances and can be changed from inside the module.
        internal var returnWindowMs: Long = 10 * 1_000L
    }
}
