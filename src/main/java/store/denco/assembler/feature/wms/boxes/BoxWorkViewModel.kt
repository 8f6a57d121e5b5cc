/*
 * Runs the box-packing screen for one supply. It keeps a working layout of boxes in a StateFlow
 * and shows a locally cached copy at once. It then replaces that copy with server snapshots, with
 * still-unconfirmed deltas re-applied on top. Scans and most session changes run under scanLock,
 * so they and the snapshot merge change the session one at a time. Each quantity change is applied
 * locally first, persisted to the file cache and then sent through the outbox; a refusal rolls the
 * local shift back. One-shot signals and navigation go out through the events flow, while the
 * result plate, sheets and online flag live in the UI state.
 */
package store.denco.assembler.feature.wms.boxes

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import store.denco.assembler.R
import store.denco.assembler.data.auth.JwtRole
import store.denco.assembler.data.outbox.BoxDeltaOp
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.print.PrintRepository
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.accessToken
import store.denco.assembler.data.wms.BoxCreateRequest
import store.denco.assembler.data.wms.BoxDeltaRequest
import store.denco.assembler.data.wms.BoxProduct
import store.denco.assembler.data.wms.BoxSnapshot
import store.denco.assembler.data.wms.BoxUnit
import store.denco.assembler.data.wms.BoxesRepository
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.refusal
import store.denco.assembler.feature.wms.ContainerLabelPrinter
import store.denco.assembler.feature.wms.LabelPrintMemory
import store.denco.assembler.feature.wms.PrintOutcome
import store.denco.assembler.feature.wms.PrinterOption
import store.denco.assembler.feature.wms.defaultPrinter
import store.denco.assembler.feature.wms.printerOptions
import store.denco.assembler.feature.wms.receive.fmtQty

/**
 * Состояние экрана сборки коробов. Держим в памяти рабочую раскладку.
 */
class BoxWorkViewModel @Inject constructor(
    internal val repository: BoxesRepository,
    internal val outbox: Outbox,
    private val wms: WmsRepository,
    private val printRepository: PrintRepository,
    private val secureStore: SecureStore,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Internal rather than private, so code elsewhere in the module can update the state directly;
     * the screen reads it only through ui.
     */
    internal val _ui = MutableStateFlow(BoxesUi())
    val ui: StateFlow<BoxesUi> = _ui.asStateFlow()

    /**
     * The 16 extra slots let tryEmit hand events over without suspending while a collector lags;
     * when the buffer is full, tryEmit returns false and the event is lost. With no collector at
     * all, emitted events are not kept.
     */
    private val _events = MutableSharedFlow<BoxEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<BoxEvent> = _events.asSharedFlow()

    /**
     * Per-supply cache under filesDir/boxes; load reads it for an instant display, and persist
     * rewrites it after session changes.
     */
    private val boxesStore = BoxesStore(File(context.filesDir, "boxes"))
    /**
     * Supplies the remembered warehouse, printer and label size used by resolvePrinter and
     * printLabel.
     */
    private val memory = LabelPrintMemory(context)

    private val printer = ContainerLabelPrinter(
        repository = wms,
        printRepository = printRepository,
        context = context,
    )

    /**
     * Polling job started by load; it is kept so a later load or onCleared can cancel it.
     */
    private var poll: Job? = null
    /**
     * Serialises scans, actions and snapshot merges, so a merge cannot overwrite a layout that an
     * action is in the middle of changing. Mutex is not reentrant, so code that already holds it
     * must not lock it again; this is why put launches a separate coroutine for auto-close.
     */
    private val scanLock = Mutex()

    /**
     * Set by load; every repository call, outbox operation and cache key uses it.
     */
    internal var supplyId: String = ""
    /**
     * Together with supplyId, this makes a repeated load with the same id return at once; a
     * different id reloads everything.
     */
    private var started = false

    /** Ещё не подтверждённые дельты (короб → запрос), накладываются на серверный снимок. */
    internal var pending: List<Pair<String, BoxDeltaRequest>> = emptyList()

    /**
     * Shows the cached layout first, then starts an outbox watcher, a first full refresh and a
     * poll every POLL_MS.
     */
    fun load(id: String) {
        if (started && supplyId == id) return
        started = true
        supplyId = id

        // Сразу показываем сохранённую раскладку.
        boxesStore.read(id)?.let { local ->
            _ui.update {
                // The cached copy sets loading to false, so the screen is usable before the
                // network answers. Later merges replace the layout but keep closed and packN from
                // this session.
                it.copy(
                    loading = false,
                    session = BoxSession(
                        layout = BoxLayout(local.snapshot),
                        closed = local.closed, packN = local.packN,
                        myId = JwtRole.userId(secureStore.accessToken),
                    ),
                )
            }
        }

        // Когда очередь outbox уменьшилась — подтягиваем свежее состояние.
        viewModelScope.launch {
            // previous starts at 0, so the first emission never triggers a refresh. After that, a
            // shrinking queue means an operation has left it; for example, 3 items followed by 2
            // calls refresh(false).
            var previous = 0
            outbox.items.collect { items ->
                if (items.size < previous) refresh(false)
                previous = items.size
            }
        }

        refresh(first = true)

        // Периодически подтягиваем изменения, пока есть сессия.
        poll?.cancel()
        // Runs until it is cancelled by the next load, by onCleared or by the end of
        // viewModelScope; ticks with no session are skipped.
        poll = viewModelScope.launch {
            while (true) {
                delay(POLL_MS)
                if (_ui.value.session != null) refresh(false)
            }
        }
    }

    /**
     * Each call launches its own coroutine, so poll, outbox and first-load refreshes can overlap.
     * The network calls run outside scanLock, and only the merge takes it.
     */
    internal fun refresh(first: Boolean) {
        viewModelScope.launch {
            // Сначала спрашиваем дельту по версии; полный снимок — только если что-то изменилось.
            val version = _ui.value.layout?.snapshot?.version
            // On a first load, or with no known version, the check is skipped and a full snapshot
            // is fetched. Otherwise, with version 12 and changes.changed false, nothing more is
            // loaded; any result that is not BoxChanges, offline included, also stops here.
            if (!first && version != null) {
                val changes = repository.changes(supplyId, version)
                markOnline(changes)
                if (changes !is WmsResult.BoxChanges || !changes.changes.changed) return@launch
            }
            val result = repository.snapshot(supplyId)
            markOnline(result)
            if (result !is WmsResult.BoxSnapshotLoaded) {
                // Первая загрузка не удалась, а показать нечего.
                if (first && _ui.value.session == null) {
                    _ui.update { it.copy(loading = false, error = true) }
                }
                // A failed background refresh keeps the current layout; only markOnline reflects
                // the failure.
                return@launch
            }
            // Снимок накладываем под тем же замком, что и сканы.
            scanLock.withLock { merge(result.snapshot) }
        }
    }

    /**
     * Only Offline and ServerError count as offline; any other result, refusals included, sets
     * online to true. The state is left untouched when the flag already matches.
     */
    private fun markOnline(result: WmsResult) {
        val offline = result is WmsResult.Offline || result is WmsResult.ServerError
        _ui.update { if (it.online != !offline) it.copy(online = !offline) else it }
    }

    /**
     * Берём серверную раскладку и накладываем на неё ещё не подтверждённые
     * дельты. Открытый короб сохраняется, если он ещё есть в раскладке.
     */
    private fun merge(snap: BoxSnapshot) {
        val me = JwtRole.userId(secureStore.accessToken)
        _ui.update { st ->
            val session = st.session
            // rebase re-applies the pending deltas, so unconfirmed puts do not vanish while the
            // server snapshot does not yet contain them.
            val layout = BoxLayout(snap).rebase(pending)
            // Without a session, a new one is built from the layout. openId survives only while
            // that unit still exists in the new layout; otherwise it becomes null.
            val next = (session ?: BoxSession(layout = layout, myId = me)).copy(
                layout = layout,
                openId = session?.openId?.takeIf { layout.unit(it) != null },
                myId = me,
            )
            // Only when merging into no session are closed boxes and packN taken from the cache,
            // if one exists; an existing session keeps its own values.
            val restored = if (session == null) boxesStore.read(supplyId) else null
            st.copy(
                loading = false, error = false,
                session = if (restored != null) next.copy(
                    closed = restored.closed, packN = restored.packN,
                ) else next,
            )
        }
        // Every merge rewrites the cache, so the next load starts from the server layout plus
        // pending deltas.
        persist()
    }

    /** Сохраняет раскладку, закрытые короба и N в локальный кэш. */
    private fun persist() {
        val st = _ui.value
        // Nothing is written before a session exists; the stored timestamp is the time of writing.
        val session = st.session ?: return
        boxesStore.write(
            supplyId,
            BoxLocal(session.layout.snapshot, session.closed, session.packN, System.currentTimeMillis()),
        )
    }

    private fun signal(outcome: ScanOutcome) {
        _events.tryEmit(BoxEvent.Signal(outcome))
    }

    /**
     * Replaces the result plate, clearing it when result is null, and emits a Signal event only
     * when an outcome is given.
     */
    private fun plate(result: BoxResult?, outcome: ScanOutcome? = null) {
        _ui.update { it.copy(result = result) }
        if (outcome != null) signal(outcome)
    }

    private fun s(res: Int, vararg args: Any) = context.getString(res, *args)

    /**
     * Applies transform only when a session exists; with none, the state object is returned
     * unchanged.
     */
    private fun setSession(transform: (BoxSession) -> BoxSession) =
        _ui.update { st -> st.copy(session = st.session?.let(transform) ?: return@update st) }

    /**
     * Product label for messages: skuCode unless it is null or blank, otherwise name.
     */
    private fun ident(p: BoxProduct) = p.skuCode?.takeIf { it.isNotBlank() } ?: p.name

    // ── Скан ─────────────────────────────────────────────────────────────

    fun onScan(code: String) {
        // Each scan waits for scanLock; Mutex is fair, so rapid scans are handled in the order
        // they queued for it.
        viewModelScope.launch { scanLock.withLock { handle(code) } }
    }

    private suspend fun handle(raw: String) {
        // Scans are ignored until a session exists.
        val session = _ui.value.session ?: return
        val now = System.currentTimeMillis()
        // Дубль не записываем как последний код.
        val decision = boxScanStep(session, raw, now)
        if (decision !is BoxStep.Duplicate) {
            setSession { it.copy(lastCode = raw.trim(), lastAt = now) }
        }
        // Each decision ends in at most one plate. Reopen and Claimed only offer a button, which
        // onResultAction turns into forceOpen.
        when (decision) {
            BoxStep.Duplicate -> plate(BoxResult(BoxResultKind.Warn, s(R.string.bx_res_dup)), ScanOutcome.WARN)
            is BoxStep.Reject -> reject(decision.reason)
            is BoxStep.SwitchSupply -> switchSupply(decision.payload)
            is BoxStep.Open -> openBox(decision.unit)
            is BoxStep.Reopen -> plate(
                BoxResult(
                    BoxResultKind.Warn,
                    s(R.string.bx_res_closed_box, boxNumber(session.layout, decision.unit.id),
                        fmtQty(session.layout.total(decision.unit.id))),
                    action = BoxAction.Reopen, actionUnitId = decision.unit.id,
                ),
                ScanOutcome.WARN,
            )
            is BoxStep.Claimed -> plate(
                BoxResult(
                    BoxResultKind.Warn,
                    s(R.string.bx_res_claimed, boxNumber(session.layout, decision.unit.id), decision.owner ?: ""),
                    action = BoxAction.TakeOver, actionUnitId = decision.unit.id,
                ),
                ScanOutcome.WARN,
            )
            is BoxStep.Bind -> {
                // Creates a box that carries the scanned barcode, then claims and opens it. If
                // creation fails, createBox has already shown the error.
                val unit = createBox(decision.barcode) ?: return
                openBox(unit)
            }
            is BoxStep.Put -> {
                // A Put with no target box first creates an unlabelled box, and the single unit
                // goes there; put then makes that box the open one.
                val huId = decision.huId ?: run {
                    val fresh = createBox(null) ?: return
                    fresh.id
                }
                put(decision.product, huId, 1)
            }
        }
    }

    /**
     * Maps each rejection to its message and always pairs it with the error signal.
     */
    private fun reject(err: BoxReject) {
        val text = when (err) {
            BoxReject.NotFromSupply -> s(R.string.bx_err_not_from)
            is BoxReject.Over -> s(R.string.bx_err_over, fmtQty(err.planned), fmtQty(err.allocated))
            is BoxReject.SkuLimit -> s(R.string.bx_err_sku_limit, err.limit)
            is BoxReject.BoxLimit -> s(R.string.bx_err_box_limit, err.limit)
            BoxReject.ForeignBox -> s(R.string.bx_err_foreign)
            BoxReject.Locked -> s(R.string.bx_err_locked)
        }
        plate(BoxResult(BoxResultKind.Err, text), ScanOutcome.ERROR)
    }

    private suspend fun switchSupply(payload: String) {
        val session = _ui.value.session ?: return
        // Открыт непустой короб — сначала спрашиваем подтверждение.
        val open = session.open
        // An open box with a total of 0 needs no confirmation, so the switch goes straight
        // through.
        if (open != null && session.layout.total(open.id) > 0) {
            _ui.update { it.copy(switchAsk = payload) }
            return
        }
        goToSupply(payload)
    }

    /**
     * Answers the switchAsk prompt. switchAsk is cleared either way; only with closeAndGo is the
     * open box closed under scanLock, and goToSupply runs after the lock is released.
     */
    fun confirmSwitch(closeAndGo: Boolean) {
        val payload = _ui.value.switchAsk ?: return
        _ui.update { it.copy(switchAsk = null) }
        if (!closeAndGo) return
        viewModelScope.launch {
            scanLock.withLock { closeInternal(auto = false) }
            goToSupply(payload)
        }
    }

    /**
     * Resolves the scanned supply QR. On success, the screen is asked through OpenSupply to open
     * that supply; any other result shows an error plate.
     */
    private suspend fun goToSupply(payload: String) {
        val result = repository.resolveQr(payload)
        markOnline(result)
        if (result is WmsResult.BoxQrResolved) {
            _events.tryEmit(BoxEvent.OpenSupply(result.qr.supplyId))
        } else {
            plate(BoxResult(BoxResultKind.Err, s(R.string.bx_qr_bad)), ScanOutcome.ERROR)
        }
    }

    private suspend fun openBox(unit: BoxUnit) {
        // Only a Conflict stops the opening and offers TakeOver. Any other result, offline or
        // server error included, opens the box locally.
        val result = repository.claim(supplyId, unit.id)
        markOnline(result)
        if (result is WmsResult.Conflict) {
            plate(
                BoxResult(BoxResultKind.Warn, result.message, action = BoxAction.TakeOver, actionUnitId = unit.id),
                ScanOutcome.WARN,
            )
            return
        }
        // Открываемый короб убираем из закрытых.
        setSession { it.copy(openId = unit.id, closed = it.closed - unit.id, lastPut = null) }
        // Opening a box clears printMissing, which the last close may have set.
        _ui.update { it.copy(printMissing = false) }
        // Read after setSession, so the plate shows the box number and total from the layout now
        // in state.
        val layout = _ui.value.session?.layout ?: return
        plate(
            BoxResult(BoxResultKind.Ok, s(R.string.bx_res_opened, boxNumber(layout, unit.id)),
                sub = s(R.string.bx_res_in_box_plain, fmtQty(layout.total(unit.id)))),
            ScanOutcome.ACCEPTED,
        )
        persist()
    }

    /** Создаёт короб на сервере и находит его в свежем снимке. */
    private suspend fun createBox(barcode: String?): BoxUnit? {
        // prior records the unit ids from before creation, so the new unit can be found by
        // difference.
        val session = _ui.value.session ?: return null
        val info = session.layout.snapshot.supply
        val prior = session.layout.units.map { it.id }.toSet()
        val created = repository.createUnit(
            cardId = info.cardId,
            request = BoxCreateRequest(boxType = info.boxType, barcode = barcode, supplyId = info.id),
        )
        markOnline(created)
        if (created !is WmsResult.BoxOk) {
            val offline = created is WmsResult.Offline || created is WmsResult.ServerError
            plate(
                BoxResult(
                    BoxResultKind.Err,
                    if (offline) s(R.string.bx_err_need_link) else created.refusal(context),
                ),
                ScanOutcome.ERROR,
            )
            return null
        }
        // If the follow-up snapshot fails, an error is shown and null is returned, although the box
        // already exists on the server.
        val loaded = repository.snapshot(supplyId)
        markOnline(loaded)
        val fresh = (loaded as? WmsResult.BoxSnapshotLoaded)?.snapshot ?: run {
            val offline = loaded is WmsResult.Offline || loaded is WmsResult.ServerError
            plate(
                BoxResult(
                    BoxResultKind.Err,
                    if (offline) s(R.string.bx_err_need_link) else loaded.refusal(context),
                ),
                ScanOutcome.ERROR,
            )
            return null
        }
        // merge is called directly, without locking, because createBox is reached only from handle
        // and newBox, which already hold scanLock.
        merge(fresh)
        val layout = _ui.value.layout ?: return null
        // Новый короб — тот, которого не было до создания; со штрихкодом — ещё и совпадающий по нему.
        return layout.units.firstOrNull { unit ->
            unit.id !in prior && (barcode == null || unit.barcode.equals(barcode, ignoreCase = true))
        } ?: layout.units.firstOrNull { it.id !in prior }
    }

    // ── Изменение кол-ва ─────────────────────────────────────────────────

    /** Кладёт [qty] единиц в [huId] и отправляет дельту на сервер. */
    private fun put(product: BoxProduct, huId: String, qty: Int) {
        // The layout change is made and persisted before sending, so the plate and cache reflect
        // the put even when offline; send reverses it only on a refusal.
        val key = product.productId
        setSession { it.copy(layout = it.layout.withDelta(huId, key, qty), openId = huId, lastPut = BoxLastPut(huId, key, qty)) }
        _ui.update { it.copy(printMissing = false) }
        persist()
        val session = _ui.value.session ?: return
        // here is this product's quantity in the box after the put. When packN has an entry for
        // the product, the sub-line gets here, the box total and that N; otherwise it gets only
        // here.
        val here = session.layout.qty(huId, key)
        val plan = session.packN[key]
        plate(
            BoxResult(
                BoxResultKind.Ok, s(R.string.bx_res_put, qty, ident(product)),
                sub = if (plan != null) {
                    s(R.string.bx_res_in_box, fmtQty(here), fmtQty(session.layout.total(huId)), fmtQty(plan))
                } else {
                    s(R.string.bx_res_in_box_plain, fmtQty(here))
                },
                action = if (qty == 1) BoxAction.Undo else null,
            ),
            ScanOutcome.ACCEPTED,
        )
        send(huId, key, qty)

        // Checked against the session read after the put. The close is launched separately because
        // put runs while scanLock is held; once it gets the lock, it re-checks that the same box
        // is still open.
        if (shouldAutoClose(session, huId, key)) {
            viewModelScope.launch {
                scanLock.withLock { if (_ui.value.session?.openId == huId) closeInternal(auto = true) }
            }
        }
    }

    /** Дельта через outbox; при отказе сервера локальный сдвиг откатывается. */
    private fun send(huId: String, key: String, qty: Int) {
        // The delta carries only the signed change, such as +1 for a scan or -3 when undoing a put
        // of 3, never a total.
        val delta = BoxDeltaRequest(item = key, k = qty)
        viewModelScope.launch {
            // The queue entry is labelled with qty, and the closure passes this view model and the
            // delta on to sendDelta.
            val result = outbox.dispatch(
                BoxDeltaOp(supplyId = supplyId, huId = huId, request = delta),
                s(R.string.bx_queue_label, qty),
            ) { sendDelta(this@BoxWorkViewModel, huId, delta, it) }
            markOnline(result)
            // Offline and ServerError keep the local change and show a queued warning. Any other
            // non-success result counts as a refusal: it is reversed by -qty under scanLock,
            // persisted and reported.
            when (result) {
                is WmsResult.BoxDeltaDone -> Unit
                is WmsResult.Offline, is WmsResult.ServerError ->
                    plate(BoxResult(BoxResultKind.Warn, s(R.string.bx_res_queued)), ScanOutcome.WARN)
                else -> {
                    scanLock.withLock {
                        setSession { it.copy(layout = it.layout.withDelta(huId, key, -qty)) }
                        persist()
                    }
                    plate(BoxResult(BoxResultKind.Err, s(R.string.bx_err_not_saved, result.refusal(context))),
                        ScanOutcome.ERROR)
                }
            }
        }
    }

    /**
     * Puts the remainder that packRest gives into the box of the last put, for the same product.
     * Without a session, a remainder, a lastPut or that product in the layout, nothing happens.
     */
    fun pack() {
        viewModelScope.launch {
            scanLock.withLock {
                val session = _ui.value.session ?: return@launch
                val rest = packRest(session) ?: return@launch
                val last = session.lastPut ?: return@launch
                val product = session.layout.product(last.productId) ?: return@launch
                put(product, last.huId, rest)
            }
        }
    }

    fun undo() {
        viewModelScope.launch {
            scanLock.withLock {
                val session = _ui.value.session ?: return@launch
                val last = session.lastPut ?: return@launch
                // If the box now holds less of the product than last.k (for example 2 left while
                // last.k is 3), the undo is refused instead of going below zero.
                if (session.layout.qty(last.huId, last.productId) < last.k) {
                    plate(BoxResult(BoxResultKind.Err, s(R.string.bx_err_undo_below)), ScanOutcome.ERROR)
                    return@launch
                }
                setSession {
                    it.copy(layout = it.layout.withDelta(last.huId, last.productId, -last.k))
                }
                persist()
                // The plate is cleared with no signal; send reports any refusal later.
                plate(null)
                send(last.huId, last.productId, -last.k)
            }
        }
    }

    /** Ставит кол-во по последнему товару: и коробка, и дельта пересчитываются. */
    fun setQty(total: Int) {
        // The sheet closes at once, before the locked work runs.
        _ui.update { it.copy(sheet = BoxSheet.None) }
        viewModelScope.launch {
            scanLock.withLock {
                val session = _ui.value.session ?: return@launch
                val last = session.lastPut ?: return@launch
                val product = session.layout.product(last.productId) ?: return@launch
                val delta = qtyDelta(session, last.huId, last.productId, total)
                if (delta == null) {
                    reject(BoxReject.Over(product.planned, session.layout.allocated(product.productId)))
                    return@launch
                }
                if (delta == 0) return@launch
                put(product, last.huId, delta)
            }
        }
    }

    /** N для товара последнего действия. */
    fun setN(n: Int) {
        // Runs without scanLock. N is stored under the product id of the last put and replaces any
        // earlier value for it.
        _ui.update { it.copy(sheet = BoxSheet.None) }
        val session = _ui.value.session ?: return
        val key = session.lastPut?.productId ?: return
        setSession { it.copy(packN = it.packN + (key to n)) }
        persist()
        plate(BoxResult(BoxResultKind.Ok, s(R.string.bx_res_n_set, fmtQty(n))))
    }

    /** Сбрасывает N для всех товаров. */
    fun resetN() {
        _ui.update { it.copy(sheet = BoxSheet.None) }
        // Clears N for every product. The plate is still shown when there is no session, though
        // nothing changes then.
        setSession { it.copy(packN = emptyMap()) }
        persist()
        plate(BoxResult(BoxResultKind.Ok, s(R.string.bx_res_n_off)))
    }

    fun showSheet(s: BoxSheet) {
        // The Qty and QtyN sheets edit the last put, so without one the request is ignored.
        if (s == BoxSheet.Qty || s == BoxSheet.QtyN) {
            _ui.value.session?.lastPut ?: return
        }
        _ui.update { it.copy(sheet = s) }
    }

    // ── Закрытие / новая / печать ────────────────────────────────────────

    fun closeBox() {
        viewModelScope.launch { scanLock.withLock { closeInternal(auto = false) } }
    }

    /**
     * The box is marked closed and the cache saved before printing, so a slow or failed print
     * cannot leave it open. The server release comes last, and its result only updates the online
     * flag.
     */
    private suspend fun closeInternal(auto: Boolean) {
        val session = _ui.value.session ?: return
        val openId = session.openId ?: return
        val name = boxNumber(session.layout, openId)
        val qty = session.layout.total(openId)
        setSession { it.copy(openId = null, closed = it.closed + openId, lastPut = null) }
        persist()
        signal(ScanOutcome.TASK_DONE)
        // A null result means no usable printer and sets printMissing. Blank text is hidden from
        // the plate but does not count as missing.
        val print = printLabel(openId)
        _ui.update {
            it.copy(
                result = BoxResult(
                    BoxResultKind.Ok, s(R.string.bx_res_closed, name, fmtQty(qty)),
                    sub = print?.ifBlank { null },
                ),
                printMissing = print == null,
            )
        }
        markOnline(repository.release(supplyId, openId))
    }

    /** Возвращает текст для плашки либо null, если принтер не выбран или недоступен. */
    private suspend fun printLabel(boxId: String): String? {
        val option = resolvePrinter() ?: return null
        // The label size comes from the remembered warehouse and defaults to 58x40 when either is
        // unknown; one copy is printed.
        val size = memory.warehouse()?.let { memory.size(it) } ?: "58x40"
        return when (val result = printer.print(boxId, option, size, 1)) {
            is PrintOutcome.Sent -> s(R.string.bx_res_label_sent, result.printer)
            is PrintOutcome.Failed -> s(R.string.bx_res_label_failed, result.message)
        }
    }

    /** Запомненный принтер склада, если он сейчас в сети. */
    private suspend fun resolvePrinter(): PrinterOption? {
        val warehouseId = memory.warehouse() ?: return null
        val option = memory.printer(warehouseId) ?: return null
        // A failed station lookup gives an empty list instead of stopping, and printerOptions
        // still receives the device IP and the remembered id.
        val stations = (wms.listPackStations(warehouseId) as? WmsResult.PackStationsLoaded)
            ?.stations.orEmpty()
        val printers = printerOptions(
            stations = stations,
            warehouseId = warehouseId,
            deviceIp = secureStore.getPrinterIp(),
            lastId = option,
            now = System.currentTimeMillis(),
            deviceName = context.getString(R.string.tcp_printer_device),
            numbered = context.getString(R.string.tcp_station_numbered),
        )
        val selected = defaultPrinter(printers, option) ?: return null
        // defaultPrinter may return another printer; only the remembered one is used, and only
        // while it is online.
        if (selected.id != option || !selected.online) return null
        return selected
    }

    /** Закрывает открытый короб, создаёт новый и печатает его этикетку. */
    fun newBox() {
        // Closes the sheet before the locked work, then closes any open box, creates a fresh one
        // and opens it.
        _ui.update { it.copy(sheet = BoxSheet.None) }
        viewModelScope.launch {
            scanLock.withLock {
                val session = _ui.value.session ?: return@launch
                if (session.openId != null) closeInternal(auto = false)
                val fresh = createBox(null) ?: return@launch
                setSession { it.copy(openId = fresh.id, lastPut = null) }
                val layout = _ui.value.layout ?: return@launch
                plate(BoxResult(BoxResultKind.Ok, s(R.string.bx_res_created, boxNumber(layout, fresh.id))),
                    ScanOutcome.ACCEPTED)
                // The label is printed only when a printer resolves; the printLabel text is not
                // shown here.
                val option = resolvePrinter()
                if (option != null) printLabel(fresh.id)
            }
        }
    }

    /**
     * Handles the plate's button. Undo reuses undo, while Reopen and TakeOver force-open the unit
     * named by actionUnitId, provided it is still in the layout.
     */
    fun onResultAction() {
        val result = _ui.value.result ?: return
        when (result.action) {
            BoxAction.Undo -> undo()
            BoxAction.Reopen, BoxAction.TakeOver -> {
                val unit = _ui.value.layout?.unit(result.actionUnitId) ?: return
                viewModelScope.launch { scanLock.withLock { forceOpen(unit) } }
            }
            null -> Unit
        }
    }

    /** Открывает короб вопреки предупреждению, закрыв текущий. */
    private suspend fun forceOpen(unit: BoxUnit) {
        // Unlike openBox, this sends no claim and shows no in-box total. The current box is closed
        // first only when it is a different one.
        val session = _ui.value.session ?: return
        if (session.openId != null && session.openId != unit.id) closeInternal(auto = false)
        setSession { it.copy(openId = unit.id, closed = it.closed - unit.id, lastPut = null) }
        persist()
        val layout = _ui.value.layout ?: return
        plate(BoxResult(BoxResultKind.Ok, s(R.string.bx_res_opened, boxNumber(layout, unit.id))), ScanOutcome.ACCEPTED)
    }

    /**
     * viewModelScope is already cancelled by now, so the release runs in its own IO scope;
     * runCatching swallows any failure.
     */
    override fun onCleared() {
        poll?.cancel()
        val openId = _ui.value.session?.openId
        if (openId != null) {
            // Освобождаем открытый короб и после закрытия экрана.
            val id = supplyId
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch { runCatching { repository.release(id, openId) } }
        }
        super.onCleared()
    }

    private companion object {
        /**
         * Poll interval: a refresh check every 3 seconds while a session exists.
         */
        const val POLL_MS = 3_000L
    }
}
