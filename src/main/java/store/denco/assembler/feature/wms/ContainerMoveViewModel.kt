/*
 * Drives a container-move screen as one published Frame, with barcode feedback emitted separately
 * on a shared flow. Most intents run through a single cancellable coroutine, so a newer scan or
 * tap cancels the previous chain before it can publish a stale frame. Scans are routed by the
 * current frame to CmActions, ContainerSplitFlow or open, which tries a handling-unit card first,
 * then a location by barcode, then a location by code. A stack of left unit and address codes,
 * plus the fromStart flag, lets back() reopen earlier frames without recording them again. The
 * event overlay loads on its own job, so scan intents never cancel it.
 */
package store.denco.assembler.feature.wms

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.handlingUnitCard
import store.denco.assembler.data.wms.refusal

/**
 * Container move flow: the current frame, scan dispatch and the
 * navigation scaffolding kept past the current frame (the history stack,
 * the queue list and the fromStart flag).
 */
class ContainerMoveViewModel @Inject constructor(
    private val repository: WmsRepository,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /** Once-per-scan barcode feedback events. */
    private val _feedback = MutableSharedFlow<ScanOutcome>(extraBufferCapacity = 8)
    /**
     * tryEmit never suspends, so if all eight buffer slots are full the outcome is dropped rather
     * than delaying the frame update.
     */
    val feedback: SharedFlow<ScanOutcome> = _feedback.asSharedFlow()

    /**
     * Starts with an empty queue; start() replaces it once the loader returns.
     */
    private val _frame = MutableStateFlow<Frame>(Frame.Start())
    val frame: StateFlow<Frame> = _frame.asStateFlow()

    /** Server-side history of the open unit (separate overlay). */
    private val _events = MutableStateFlow<CmEvents?>(null)
    val events: StateFlow<CmEvents?> = _events.asStateFlow()

    internal val loader = CmLoader(repository)
    private val actions = CmActions(repository, context, loader)
    private val split = ContainerSplitFlow(repository, context)

    private var inFlight: Job? = null
    /**
     * Set only by start() and never cleared here; once set, back() with an empty history restarts
     * instead of returning false.
     */
    private var fromStart = false
    /**
     * Cached so Start frames can be rebuilt without reloading, and so open can derive an address's
     * receiving flag.
     */
    private var queue = CmQueue()
    /**
     * Holds codes, not frames, so going back always reloads fresh data from the repository.
     */
    private val history = ArrayDeque<String>()
    private var historyJob: Job? = null

    /** Emit once-per-scan barcode feedback and publish the new frame. */
    internal fun set(f: Frame, outcome: ScanOutcome? = null) {
        // The feedback event goes out before the frame changes; a null outcome publishes the frame
        // silently.
        outcome?.let { _feedback.tryEmit(it) }
        _frame.value = f
    }

    /** Any chain still in flight is cancelled the moment a new intent runs. */
    private fun launch(block: suspend () -> Unit) {
        // Cancelling first keeps two chains from racing to set the frame.
        inFlight?.cancel()
        inFlight = viewModelScope.launch { block() }
    }

    /** Start frame. */
    fun start() {
        fromStart = true
        history.clear()
        set(Frame.Start(queue))
        // The cached queue is shown at once and replaced when the reload finishes.
        launch {
            queue = loader.queue()
            set(Frame.Start(queue))
        }
    }

    /** Dispatch a scan by the current frame. */
    fun onScan(raw: String) {
        val code = raw.normalizeScan()
        // Blank scans return before launch, so they do not cancel work already in flight.
        if (code.isEmpty()) return
        val f = _frame.value
        // Card, Address, Done, Undone, Start and Loading all fall through to opening the scanned
        // code.
        when (f) {
            is Frame.Where -> launch { actions.where(code, f, ::set) }
            is Frame.Serial -> launch { actions.serial(code, f, ::set) }
            is Frame.Split -> launch { setSplit(split.onScan(code, f.s)) }
            else -> launch { open(code) }
        }
    }

    /** Open a scanned or queued barcode into unit / address / error. */
    private suspend fun open(code: String, fromBack: Boolean = false) {
        // Captured before Loading replaces it, so push records the frame being left and a failed
        // lookup can restore a Card.
        val f = _frame.value
        set(Frame.Loading(code))
        val cardResult = repository.handlingUnitCard(code)
        if (cardResult is WmsResult.CardLoaded) {
            // History grows only on a successful open; failed lookups leave the stack unchanged.
            push(f, fromBack)
            val unit = loader.unit(cardResult.card)
            set(Frame.Card(unit), ScanOutcome.APPLIED)
            return
        }
        // If the barcode lookup is not LocationResolved, the result of locationByCode is what gets
        // tested and reported.
        val addrResult = (repository.resolveLocationByBarcode(code) as? WmsResult.LocationResolved)
            ?: repository.locationByCode(code)
        if (addrResult is WmsResult.LocationResolved) {
            push(f, fromBack)
            val loc = addrResult.location
            // The address is treated as receiving when any loose queue entry points at the same
            // location id.
            val addr = loader.address(loc.id, loc.code ?: code, queue.loose.any { it.locationId == loc.id })
            set(Frame.Address(addr), ScanOutcome.APPLIED)
            return
        }
        // Either lookup reporting Offline is enough for the offline message, even if the other
        // reported not found.
        val err = if (cardResult is WmsResult.Offline || addrResult is WmsResult.Offline) {
            CmError(
                context.getString(R.string.cm_err_offline_title),
                context.getString(R.string.cm_err_offline_load),
                true,
            )
        } else {
            CmError(
                context.getString(R.string.cm_err_not_found, code),
                context.getString(R.string.cm_err_not_found_hint),
            )
        }
        // Emitted directly because the set call below passes no outcome.
        _feedback.tryEmit(ScanOutcome.ERROR)
        set(
            if (f is Frame.Card) f.copy(error = err) else Frame.Start(queue, err),
        )
    }

    /** Op history: remember the frame being left. */
    private fun push(f: Frame, fromBack: Boolean) {
        // Back navigation must not push the code it is reopening, or the stack would never shrink.
        if (fromBack) return
        when (f) {
            is Frame.Card -> history.addLast(f.unit.code)
            is Frame.Address -> history.addLast(f.address.code)
            is Frame.Done -> history.addLast(f.unit.code)
            is Frame.Undone -> history.addLast(f.unit.code)
            else -> Unit
        }
    }

    /** Open the unit, then run the given action on it. */
    fun openWith(code: String, action: String) {
        launch {
            open(code.normalizeScan())
            // If the code opened as an address or failed, the requested action is skipped.
            val unit = (_frame.value as? Frame.Card)?.unit ?: return@launch
            // Unrecognised action strings are ignored, leaving the card open.
            when (action) {
                "move" -> startMove(unit)
                "add" -> startAddBoxes(unit)
                "unpack" -> actions.unpack(unit, ::set)
                "history" -> history(unit)
                "split" -> {
                    // The card is fetched again because split.open needs the raw card, not the
                    // CmUnit built from it.
                    val result = repository.handlingUnitCard(unit.code) as? WmsResult.CardLoaded
                        ?: return@launch
                    setSplit(split.open(result.card))
                }
            }
        }
    }

    /** Open whatever the code resolves to. */
    fun openCode(code: String) = launch { open(code) }

    /** Open a location by id and code, carrying the receiving flag. */
    fun openAddress(id: String, code: String, receiving: Boolean = false) {
        val f = _frame.value
        launch {
            set(Frame.Loading())
            // Uses the frame captured before Loading, so history records the real previous frame.
            push(f, fromBack = false)
            set(Frame.Address(loader.address(id, code, receiving)))
        }
    }

    /** Step back; returns false when there is nothing to go back to. */
    fun back(): Boolean {
        val f = _frame.value
        // Sub-flows unwind to their parent frame first; the history stack is consulted only from
        // top-level frames.
        when {
            f is Frame.Where -> set(Frame.Card(f.unit))
            f is Frame.Serial -> when {
                f.address != null -> set(Frame.Address(f.address))
                f.pallet != null -> reopen(f.pallet.code)
            }
            f is Frame.Split -> splitExit()
            // Returning false lets the caller handle back itself, for example by leaving the
            // screen.
            f is Frame.Start || f is Frame.Loading -> return false
            history.isNotEmpty() -> {
                // The code is popped when the coroutine starts and reopened with fromBack, so it
                // is not pushed again.
                launch { open(history.removeLast(), fromBack = true) }
            }
            fromStart -> start()
            else -> return false
        }
        return true
    }

    /** Reload a unit or address by code without recording history. */
    private fun reopen(code: String) = launch { open(code, fromBack = true) }

    fun startMove(unit: CmUnit) {
        set(Frame.Where(unit))
    }

    fun startPlaceHere(address: CmAddress) {
        set(Frame.Serial(address = address))
    }

    fun startAddBoxes(pallet: CmUnit) {
        set(Frame.Serial(pallet = pallet))
    }

    fun history(unit: CmUnit) {
        // An empty CmEvents is shown as a placeholder while the previous load, if any, is
        // cancelled.
        historyJob?.cancel()
        _events.value = CmEvents()
        historyJob = viewModelScope.launch {
            _events.value = loader.events(unit.id)
        }
    }

    fun closeHistory() {
        historyJob?.cancel()
        _events.value = null
    }

    fun unpackBox(unit: CmUnit) = launch { actions.unpack(unit, ::set) }

    fun undo(done: Frame.Done) = launch { actions.undo(done, ::set) }

    fun undoPlaced(rec: CmPlaced) {
        // Ignored unless the serial scan loop is open.
        val f = _frame.value as? Frame.Serial ?: return
        launch { actions.undoPlaced(rec, f, ::set) }
    }

    /** Retry replays the failed placement scan, otherwise reloads the unit. */
    fun retry() {
        val f = _frame.value as? Frame.Card ?: return
        val retryCode = f.error?.retryCode
        // A retry code replays the failed placement scan through a fresh Where frame for the same
        // unit.
        if (retryCode != null) {
            val here = Frame.Where(f.unit)
            set(here)
            launch { actions.where(retryCode, here, ::set) }
            return
        }
        // Without a retry code the unit is reloaded, and history stays unchanged.
        reopen(f.unit.code)
    }

    /** Leave the serial scan loop back to its address or pallet. */
    fun finishSerial() {
        val f = _frame.value as? Frame.Serial ?: return
        val address = f.address
        when {
            address != null -> openAddressFresh(address)
            f.pallet != null -> reopen(f.pallet.code)
            else -> Unit
        }
    }

    private fun openAddressFresh(a: CmAddress) = launch {
        // Reloads the address with its existing receiving flag so the placed items appear in it.
        val addr = loader.address(a.id, a.code, a.receiving)
        set(Frame.Address(addr))
    }

    // -- the split flow -------------------------------------------------------

    fun startSplit(code: String) {
        launch {
            val opened = repository.handlingUnitCard(code)
            // A failed card lookup returns to Start with the repository's refusal text and error
            // feedback.
            if (opened !is WmsResult.CardLoaded) {
                set(
                    Frame.Start(queue, CmError(opened.refusal(context))),
                    ScanOutcome.ERROR,
                )
                return@launch
            }
            setSplit(split.open(opened.card))
        }
    }

    /**
     * The action runs with the flow as receiver on the current split state, and its result becomes
     * the next Split frame.
     */
    internal fun split(action: suspend ContainerSplitFlow.(SplitState) -> SplitState) {
        val f = _frame.value as? Frame.Split ?: return
        launch { setSplit(split.action(f.s)) }
    }

    fun splitExit() {
        val f = _frame.value as? Frame.Split ?: return
        // Without a source code the split frame stays open.
        val srcCode = f.s.srcCode ?: return
        reopen(srcCode)
    }

    private fun setSplit(next: SplitState) {
        set(Frame.Split(next), if (next.error != null) ScanOutcome.ERROR else ScanOutcome.APPLIED)
    }

    // -- types ---------------------------------------------------------------

    sealed class Frame {
        data class Start(val queue: CmQueue = CmQueue(), val error: CmError? = null) : Frame()
        data class Loading(val code: String? = null) : Frame()
        data class Card(val unit: CmUnit, val error: CmError? = null) : Frame()
        data class Address(val address: CmAddress) : Frame()
        data class Where(val unit: CmUnit, val error: CmError? = null,
                          val note: String? = null) : Frame()
        data class Serial(
            val address: CmAddress? = null,
            val pallet: CmUnit? = null,
            val placed: List<CmPlaced> = emptyList(),
            val error: CmError? = null,
        ) : Frame()
        data class Split(val s: SplitState) : Frame()
        /**
         * Leaving this frame pushes the unit's code, so back reopens the moved unit.
         */
        data class Done(
            val unit: CmUnit, val from: String?, val to: String?, val packed: Boolean,
            val operationId: String?, val near: CmAddress? = null, val error: CmError? = null,
        ) : Frame()
        /**
         * Leaving this frame also pushes the unit's code.
         */
        data class Undone(val unit: CmUnit, val backTo: String?, val from: String?) : Frame()
    }
}
