/*
 * Runs the rozysk search flow: a filtered, paged queue of orders, an order with its journal and
 * trail places, and a position whose places are crossed out one by one. All screen state is one
 * RzUi value in _ui, and each reply from the repository is applied through update only if the
 * order, position or filters it was for are still shown. Declare, release and escalate send an op
 * id that is kept for retries on the same target and cleared on success. A "not here" tap crosses
 * a place out at once, but its request waits five seconds so it can be undone, and it is sent
 * early before leaving the position or escalating. Each successful action marks the lists dirty,
 * so queue and spots reload once on the way back.
 */
package store.denco.assembler.feature.rozysk

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal const val NOTHERE_LOCK_MS = 400L
internal const val UNDO_MS = 5_000L

/**
 * Rozysk flow state: queue, order, position and the
 * declare / nothere / release / escalate actions.
 */
@HiltViewModel
class RozyskViewModel @Inject constructor(
    internal val repo: RozyskRepository,
) : ViewModel() {

    /**
     * Writers always go through update with a copy, so replies from parallel coroutines are
     * applied one after another and none overwrites another's change.
     */
    internal val _ui = MutableStateFlow(RzUi())
    val ui: StateFlow<RzUi> = _ui.asStateFlow()

    // ---- clock and op-id sources (replaceable)
    internal var nowMs: () -> Long = { System.currentTimeMillis() }
    /**
     * Both sources are vars so another clock or id generator can be swapped in; nowMs drives the
     * not-here throttle and the queue's okAtMs stamp.
     */
    internal var newOpId: () -> String = { UUID.randomUUID().toString() }

    // ---- in-flight op keys + jobs
    internal val spotOps = mutableMapOf<String, String>()
    /**
     * Op id of the last declare that has not succeeded yet; declareOpFor is the order it was made
     * for, so a retry on that order resends the same id.
     */
    private var declareOp: String? = null
    private var releaseOp: String? = null
    private var escalateOp: String? = null
    private var declareOpFor: String? = null
    /**
     * Only lineId of the stored positions is compared when deciding whether a release or escalate
     * op id can be reused.
     */
    private var releaseOpFor: RozyskPosition? = null
    private var escalateOpFor: RozyskPosition? = null
    /**
     * The one not-here request that is not yet confirmed or dropped; pendingFailed is true after
     * its last send failed with a retryable failure.
     */
    private var pending: PendingNotHere? = null
    private var pendingFailed = false
    /**
     * Undo-window timer of pending; it is null once the timer fired or was cancelled, and
     * undoNotHere treats null as "already sent".
     */
    private var pendingJob: Job? = null
    internal var pendingEmpty: List<PendingNotHere>? = null
    internal var pendingEmptyJob: Job? = null

    internal var spotsJob: Job? = null
    /**
     * Job of the latest queue load; a new first-page load cancels it so an older reply cannot
     * land.
     */
    private var queueJob: Job? = null

    /** Any of declare/nothere/release/escalate applied -> lists stale. */
    private var queueDirty = false

    /**
     * Screen that toQueue and back from NoPlace fall back to when no spot or orphan list is open.
     */
    internal var root: RzScreen = RzScreen.Places

    // Starts far in the past so the first "not here" tap is never throttled.
    private var lastNotHereAt = Long.MIN_VALUE / 2

    /**
     * Queue and spots start loading as soon as the view model is created.
     */
    init {
        loadQueue()
        loadSpots()
    }

    // ---- queue ------------------------------------------------------------

    fun selectMp(mp: RzMp) {
        // Choosing the already selected marketplace is a no-op, so no reload is started.
        if (_ui.value.queue.mp == mp) return
        _ui.update { it.copy(queue = it.queue.copy(mp = mp)) }
        reloadLists()
    }

    fun selectCabinet(name: String?) {
        // Choosing the selected cabinet again clears it: with "A" selected, tapping "A" gives null
        // and tapping "B" gives "B".
        val next = if (_ui.value.queue.cabinet == name) null else name
        // Covers a null name while no cabinet is selected, which would otherwise reload for
        // nothing.
        if (_ui.value.queue.cabinet == next) return
        _ui.update { it.copy(queue = it.queue.copy(cabinet = next)) }
        reloadLists()
    }

    fun openFilters() = _ui.update { it.copy(filters = true) }

    /**
     * Closing the filter sheet also drops the client search text.
     */
    fun closeFilters() =
        _ui.update { it.copy(filters = false, clientQuery = "") }

    fun setClientQuery(text: String) =
        _ui.update { it.copy(clientQuery = text) }

    fun toggleFilter(filter: RzFilter) {
        // Tapping the active filter goes back to All; the lists reload even when the value ends up
        // unchanged.
        val next = if (_ui.value.queue.filter == filter) RzFilter.All else filter
        _ui.update { it.copy(queue = it.queue.copy(filter = next)) }
        reloadLists()
    }

    /**
     * Called after any filter change, so queue, spots and an open orphan list all reflect the new
     * filters.
     */
    internal fun reloadLists() {
        loadQueue()
        loadSpots()
        // The orphan list is only re-fetched if it was ever opened.
        if (_ui.value.orphans != null) loadOrphans()
    }

    /** Loads the queue; [append] fetches the next page after the loaded items. */
    fun loadQueue(append: Boolean = false) {
        // Snapshot of the queue state; the filters sent and the page offset come from it.
        val s = _ui.value.queue
        // An extra page is not requested while any load is running or after the server reported no
        // more pages.
        if (append && (s.loadingMore || s.loading || !s.hasMore)) return
        // Only a first-page load cancels the running job; an append keeps the loaded items and
        // adds to them.
        if (!append) queueJob?.cancel()
        _ui.update {
            it.copy(
                queue = it.queue.copy(
                    loading = !append,
                    loadingMore = append,
                    failure = null,
                ),
            )
        }
        // Filters captured here are compared with the current ones when the reply arrives.
        val captured = s.filter
        val capturedMp = s.mp
        // A page is asked for after the items already held, e.g. 40 loaded items give offset 40; a
        // first-page load uses 0.
        val offset = if (append) s.items.size else 0
        val cabinet = s.cabinet
        queueJob = viewModelScope.launch {
            when (val r = repo.queue(captured, capturedMp, cabinet, offset)) {
                is RozyskResult.Ok -> _ui.update { st ->
                    val q = st.queue
                    // A reply for a filter set that is no longer selected is dropped.
                    if (q.filter != captured || q.mp != capturedMp || q.cabinet != cabinet) return@update st
                    // distinctBy keeps the first copy, so an order repeated at the start of the
                    // next page, as when the list shifted between requests, shows only once.
                    val merged = if (append) (q.items + r.value.items).distinctBy { it.orderId }
                    else r.value.items
                    st.copy(
                        queue = q.copy(
                            items = merged,
                            data = r.value,
                            loading = false,
                            loadingMore = false,
                            okAtMs = nowMs(),
                        ),
                    )
                }
                is RozyskResult.Fail -> _ui.update {
                    // A failure keeps the items already shown and only stores the failure next to
                    // them.
                    it.copy(
                        queue = it.queue.copy(
                            loading = false,
                            loadingMore = false,
                            failure = r.failure,
                        ),
                    )
                }
            }
        }
    }

    // ---- order: entry, opening, tabs --------------------------------------

    fun openOrder(item: RozyskQueueItem) = enterOrder(item.orderId, item)

    /**
     * Re-entering the same order keeps its loaded data and tab but resets loading, failures, the
     * release dialog and busy; another order starts with a fresh state whose preview is the given
     * item or the matching queue item.
     */
    internal fun enterOrder(orderId: String, preview: RozyskQueueItem?) {
        val retained = _ui.value.order
            ?.takeIf { it.orderId == orderId }
            ?.copy(loading = true, failure = null, actionFailure = null, releaseAsk = null, busy = false)
            ?: RzOrderState(orderId, preview ?: _ui.value.queue.items.firstOrNull { it.orderId == orderId })
        // Opening an order closes any position, find or result screen state.
        _ui.update {
            it.copy(
                screen = RzScreen.Order(orderId),
                order = retained,
                position = null,
                find = null,
                result = null,
            )
        }
        loadOrder()
    }

    fun loadOrder() {
        // The order id comes from the Order screen, else from the held order state; with neither
        // there is nothing to load.
        val orderId = (_ui.value.screen as? RzScreen.Order)?.orderId ?: _ui.value.order?.orderId ?: return
        _ui.update { st -> st.order?.let { st.copy(order = it.copy(loading = true, failure = null)) } ?: st }
        // Order and journal load in separate coroutines and can finish in either order; each reply
        // checks the order id on its own.
        viewModelScope.launch {
            when (val res = repo.order(orderId)) {
                is RozyskResult.Ok -> {
                    _ui.update { st ->
                        st.order?.takeIf { it.orderId == orderId }?.let {
                            st.copy(order = it.copy(order = res.value, loading = false))
                        } ?: st
                    }
                    // The trail waits for the order because it is picked from the order's
                    // positions.
                    loadTrail(orderId, res.value)
                }
                is RozyskResult.Fail -> _ui.update { st ->
                    st.order?.takeIf { it.orderId == orderId }?.let { st.copy(order = it.copy(loading = false, failure = res.failure)) } ?: st
                }
            }
        }
        // A journal failure goes into journalFailure only, so the order itself stays usable.
        viewModelScope.launch {
            when (val res = repo.journal(orderId)) {
                is RozyskResult.Ok -> _ui.update { st ->
                    st.order?.takeIf { it.orderId == orderId }?.let { st.copy(order = it.copy(journal = res.value.items, journalFailure = null)) } ?: st
                }
                is RozyskResult.Fail -> _ui.update { st ->
                    st.order?.takeIf { it.orderId == orderId }?.let { st.copy(order = it.copy(journalFailure = res.failure)) } ?: st
                }
            }
        }
    }

    /**
     * Fills the order's trail fields with the places of one chosen position, or with empty places
     * when the order has no positions.
     */
    private suspend fun loadTrail(orderId: String, order: RozyskOrder) {
        // Trail = the searching / awaiting-supervisor position, else the first one.
        val trail = order.positions.firstOrNull { it.state == "searching" || it.state == "awaits_supervisor" }
            ?: order.positions.firstOrNull()
        if (trail == null) {
            _ui.update { st ->
                st.copy(
                    order = st.order
                        ?.takeIf { it.orderId == orderId }
                        ?.copy(trailPlaces = RozyskPlaces(), trailLine = null, trailFailure = null)
                        ?: st.order,
                )
            }
            return
        }
        // The suspending places call runs before update, whose block cannot suspend; its result
        // becomes a function applied inside update. On failure the earlier trailPlaces stay.
        val apply: (RzOrderState) -> RzOrderState = when (val res = repo.places(trail.lineId)) {
            is RozyskResult.Ok -> { o -> o.copy(trailPlaces = res.value, trailLine = trail, trailFailure = null) }
            is RozyskResult.Fail -> { o -> o.copy(trailLine = trail, trailFailure = res.failure) }
        }
        // Only applied while the same order is still shown.
        _ui.update { st ->
            st.copy(order = st.order?.takeIf { it.orderId == orderId }?.let(apply) ?: st.order)
        }
    }

    fun selectTab(tab: RzTab) =
        _ui.update { st -> st.order?.let { st.copy(order = it.copy(tab = tab)) } ?: st }

    // ---- declare ----------------------------------------------------------

    fun declareOrder() {
        val order = _ui.value.order ?: return
        // busy blocks a second submit while one is running, and only orders that report
        // canSupervise can be declared.
        if (order.busy || order.order?.canSupervise != true) return
        // A failed declare keeps its op id, so a retry on the same order sends the same id; a fresh
        // id is made after a success clears it or for another order.
        if (declareOpFor != order.orderId) declareOp = null
        declareOpFor = order.orderId
        val opId = declareOp ?: newOpId().also { declareOp = it }
        // busy is set before the request starts, so a quick second tap finds it and returns.
        _ui.update { st -> st.order?.let { st.copy(order = it.copy(busy = true, actionFailure = null)) } ?: st }
        viewModelScope.launch {
            when (val res = repo.declare(order.orderId, opId)) {
                is RozyskResult.Ok -> {
                    // Cleared on success so the next declare gets a new op id.
                    declareOp = null
                    markDirty()
                    // Reloads the order with its state kept, showing the server's view after the
                    // action.
                    enterOrder(order.orderId, order.preview)
                }
                is RozyskResult.Fail -> _ui.update { st ->
                    st.order?.let { st.copy(order = it.copy(busy = false, actionFailure = res.failure)) } ?: st
                }
            }
        }
    }

    // ---- release ----------------------------------------------------------

    fun askRelease(line: RozyskPosition?) {
        // A null line just closes the release dialog; opening it for a line requires supervision
        // rights.
        if (line != null) {
            val order = _ui.value.order ?: return
            if (order.order?.canSupervise != true) return
        }
        _ui.update { st -> st.order?.let { st.copy(order = it.copy(actionFailure = null, releaseAsk = line)) } ?: st }
    }

    fun confirmRelease() {
        val order = _ui.value.order ?: return
        val ask = order.releaseAsk ?: return
        if (order.busy || order.order?.canSupervise != true) return
        // A retry on the same line reuses the op id: a failed release of line L1 retried sends the
        // same id, while asking for L2 makes a new one.
        if (releaseOpFor?.lineId != ask.lineId) releaseOp = null
        releaseOpFor = ask
        val opId = releaseOp ?: newOpId().also { releaseOp = it }
        _ui.update { st -> st.order?.let { st.copy(order = it.copy(busy = true, actionFailure = null)) } ?: st }
        viewModelScope.launch {
            when (val res = repo.release(ask.lineId, opId)) {
                is RozyskResult.Ok -> {
                    releaseOp = null
                    markDirty()
                    enterOrder(order.orderId, order.preview)
                }
                is RozyskResult.Fail -> _ui.update { st ->
                    st.order?.let { st.copy(order = it.copy(busy = false, actionFailure = res.failure)) } ?: st
                }
            }
        }
    }

    // ---- position: places + nothere ---------------------------------------

    fun openPosition(line: RozyskPosition) {
        val order = _ui.value.order ?: return
        val orderId = order.orderId ?: return
        // Each opened position starts with a fresh state: no places, nothing crossed, nothing
        // selected.
        _ui.update {
            it.copy(
                screen = RzScreen.Position(orderId, line.lineId),
                position = RzPositionState(orderId, line),
                find = null,
            )
        }
        loadPlaces()
    }

    fun loadPlaces() {
        val pos = _ui.value.position ?: return
        _ui.update { st -> st.position?.let { st.copy(position = it.copy(loading = true, failure = null)) } ?: st }
        viewModelScope.launch {
            when (val res = repo.places(pos.line.lineId)) {
                is RozyskResult.Ok -> _ui.update { st ->
                    // Places already crossed out on the server join the local crossed set.
                    val crossedOut = res.value.places.filter { it.crossedOut }.map { it.locationId }
                    // The reply is dropped unless the same order and line are still open.
                    st.position?.takeIf { it.orderId == pos.orderId && it.line.lineId == pos.line.lineId }?.let {
                        st.copy(
                            position = it.copy(
                                places = res.value,
                                loading = false,
                                crossed = it.crossed + crossedOut,
                            ),
                        )
                    } ?: st
                }
                is RozyskResult.Fail -> _ui.update { st ->
                    st.position?.takeIf { it.orderId == pos.orderId && it.line.lineId == pos.line.lineId }?.let { st.copy(position = it.copy(loading = false, failure = res.failure)) } ?: st
                }
            }
        }
    }

    fun toggleFold() = _ui.update { st ->
        st.position?.let { st.copy(position = it.copy(foldOpen = !it.foldOpen)) } ?: st
    }

    fun selectPlace(locationId: String) = _ui.update { st ->
        val p = st.position ?: return@update st
        // Crossed places cannot be selected, and ids not among the loaded places, or any id while
        // places are not loaded, are ignored.
        if (locationId in p.crossed) return@update st
        if (p.places?.places?.any { it.locationId == locationId } != true) return@update st
        st.copy(position = p.copy(selectedId = locationId))
    }

    fun notHere() {
        val pos = _ui.value.position ?: return
        val selected = pos.selected ?: return
        val now = nowMs()
        // Taps less than 400 ms after the last accepted one are dropped: accepted at 10 000, then
        // 10 300 is dropped and 10 400 is accepted. lastNotHereAt starts at Long.MIN_VALUE / 2 so
        // this subtraction cannot overflow.
        if (now - lastNotHereAt < 400L) return
        lastNotHereAt = now

        // An earlier pending request is sent first, so only one stays pending.
        flushPending()
        // Each tap gets its own op id, which later retries of this request reuse.
        val item = PendingNotHere(pos.line.lineId, selected.locationId, selected.locationCode, newOpId())
        pending = item
        _ui.update { st ->
            st.position?.let {
                val crossed = it.crossed + selected.locationId
                val order = (it.places?.places ?: emptyList())
                // With places A, B, C, D, B selected and C already crossed: drop(2) + take(1)
                // gives C, D, A, and the first one not crossed is D. With every place crossed the
                // selection becomes null.
                val from = order.indexOfFirst { place -> place.locationId == selected.locationId }
                // Next selection: the first not yet crossed place after the current one, wrapping around.
                val nextSelected = (order.drop(from + 1) + order.take(from)).firstOrNull { p -> p.locationId !in crossed }
                st.copy(
                    position = it.copy(
                        crossed = crossed,
                        undo = RzUndo(selected.locationId, selected.locationCode),
                        actionFailure = null,
                        canRetry = false,
                        selectedId = nextSelected?.locationId,
                    ),
                )
            } ?: st
        }
        // The request is held back for the undo window before it is sent.
        pendingJob = viewModelScope.launch {
            // Five-second undo window before the request goes out.
            delay(5000L)
            // Cleared before sending, so undoNotHere from now on sees the request as gone.
            pendingJob = null
            dispatch(item)
        }
    }

    fun undoNotHere() {
        val p = pending ?: return
        // Once the request has gone out it can no longer be undone.
        if (pendingJob == null) return
        pendingJob?.cancel()
        pendingJob = null
        pending = null
        _ui.update { st ->
            st.position?.let {
                // Undo puts the place back and selects it again.
                val crossed = it.crossed - p.locationId
                st.copy(
                    position = it.copy(
                        crossed = crossed,
                        undo = null,
                        selectedId = p.locationId,
                    ),
                )
            } ?: st
        }
    }

    /**
     * Resends the same pending request with the same op id.
     */
    fun retryNotHere() {
        val p = pending ?: return
        _ui.update { st -> st.position?.let { st.copy(position = it.copy(actionFailure = null, canRetry = false)) } ?: st }
        pendingFailed = false
        dispatch(p)
    }

    fun dismissActionFailure() =
        _ui.update { st -> st.position?.let { st.copy(position = it.copy(actionFailure = null, canRetry = false)) } ?: st }

    internal fun flushPending() {
        val p = pending ?: return
        // Sends at once while the undo timer is still running. If the timer already fired, the
        // request is in flight or has failed; only a failed one is sent again.
        pendingJob?.let { job ->
            job.cancel()
            // The timer is cancelled, so the request is sent exactly once here rather than again
            // when the window ends.
            pendingJob = null
            dispatch(p)
        }
        if (pendingFailed) {
            pendingFailed = false
            dispatch(p)
        }
    }

    private fun dispatch(item: PendingNotHere) {
        viewModelScope.launch {
            // The product name is read from the position shown when the request is sent.
            val productName = _ui.value.position?.line?.productName
            when (val res = repo.nothere(item.lineId, item.opId, item.locationId, item.code, productName)) {
                is RozyskResult.Ok -> {
                    // Pending is cleared only if it is still this request; a newer tap may already
                    // have replaced it.
                    if (pending == item) pending = null
                    markDirty()
                    _ui.update { st ->
                        st.position?.let {
                            // The undo bar is cleared only if it still refers to this place.
                            if (it.undo?.locationId == item.locationId) {
                                st.copy(position = it.copy(undo = null))
                            } else st
                        } ?: st
                    }
                }
                is RozyskResult.Fail -> {
                    // A retryable failure keeps the place crossed and offers a retry; any other
                    // failure drops the request and puts the place back.
                    val retryable = res.failure.retryable
                    if (!retryable && pending == item) pending = null
                    if (retryable && pending == item) pendingFailed = true
                    _ui.update { st ->
                        st.position?.let {
                            val failed = it.copy(
                                crossed = if (retryable) it.crossed else it.crossed - item.locationId,
                                undo = null,
                                actionFailure = res.failure,
                                canRetry = retryable,
                            )
                            st.copy(position = failed)
                        } ?: st
                    }
                }
            }
        }
    }

    // ---- nowhere escalation -----------------------------------------------

    fun askNowhere() {
        // A held not-here request is sent first, before the escalation dialog opens.
        flushPending()
        _ui.update { st ->
            st.position?.let { st.copy(position = it.copy(nowhereAsk = true, actionFailure = null)) } ?: st
        }
    }

    fun cancelNowhere() = _ui.update { st ->
        st.position?.let { st.copy(position = it.copy(nowhereAsk = false, actionFailure = null)) } ?: st
    }

    fun confirmNowhere() {
        val pos = _ui.value.position ?: return
        // escalating blocks a second confirm while one is running.
        if (pos.escalating) return
        if (escalateOpFor?.lineId != pos.line.lineId) escalateOp = null
        escalateOpFor = pos.line
        val opId = escalateOp ?: newOpId().also { escalateOp = it }
        _ui.update { st -> st.position?.let { st.copy(position = it.copy(escalating = true, actionFailure = null)) } ?: st }
        viewModelScope.launch {
            when (val res = repo.escalate(pos.line.lineId, opId)) {
                is RozyskResult.Ok -> {
                    escalateOp = null
                    markDirty()
                    // With no preview passed, enterOrder uses the matching queue item if there is
                    // one.
                    enterOrder(pos.orderId, null)
                }
                is RozyskResult.Fail -> _ui.update { st ->
                    st.position?.let { st.copy(position = it.copy(escalating = false, actionFailure = res.failure)) } ?: st
                }
            }
        }
    }

    // ---- navigation -------------------------------------------------------

    fun back(): Boolean {
        // Returns false on Queue and Places so the caller handles the press; every other screen is
        // handled here.
        when (val scr = _ui.value.screen) {
            is RzScreen.Queue, is RzScreen.Places -> return false
            is RzScreen.Place -> toSpots()
            is RzScreen.PlaceDone -> toSpots()
            is RzScreen.NoPlace -> {
                // Leaving NoPlace drops the orphan list, so later reloads stop fetching it.
                _ui.update { it.copy(screen = root, orphans = null) }
                refreshIfDirty()
            }
            is RzScreen.Order -> toQueue()
            is RzScreen.Position -> {
                // A held not-here request is sent at once instead of after the window, because
                // clearing the position also removes its undo bar.
                flushPending()
                _ui.update { it.copy(screen = RzScreen.Order(scr.orderId), position = null) }
            }
            is RzScreen.Find -> _ui.update {
                it.copy(screen = RzScreen.Position(scr.orderId, scr.lineId), find = null)
            }
            is RzScreen.Result -> resultToOrder()
        }
        return true
    }

    fun resultToOrder() {
        // The result's order id is used first, then the currently held order.
        val orderId = _ui.value.result?.orderId ?: _ui.value.order?.orderId ?: return
        enterOrder(orderId, null)
    }

    fun resultToQueue(): Unit = toQueue()

    /**
     * Back from an order goes to the open spot, else to the orphan list, else to root, and drops
     * all order-level state.
     */
    private fun toQueue() {
        val next = when {
            _ui.value.spot != null -> RzScreen.Place(_ui.value.spot!!.spot.key)
            _ui.value.orphans != null -> RzScreen.NoPlace
            else -> root
        }
        _ui.update { it.copy(screen = next, order = null, position = null, find = null, result = null) }
        // Lists reload only if an action succeeded since the last reload.
        refreshIfDirty()
    }

    internal fun markDirty() {
        queueDirty = true
    }

    internal fun refreshIfDirty() {
        // The flag is cleared before the loads start, so one navigation triggers one reload.
        if (!queueDirty) return
        queueDirty = false
        loadQueue()
        loadSpots()
        if (_ui.value.orphans != null) loadOrphans()
    }
}
