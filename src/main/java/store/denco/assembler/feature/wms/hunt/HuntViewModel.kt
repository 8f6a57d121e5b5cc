/*
 * Drives the hunt flow. Entry loads the queue summary, while next() and skip() fetch a task that
 * shown() installs on a cleared state. Outside counting, scans go to the server, which reports
 * what matched; during counting they only add to the typed digits locally. The busy flag blocks
 * scans, next() and advance() while a request is out. pendingOp keeps one operation id per count
 * across retries until the server answers. exit() hands an open task back through
 * remote.interrupt.
 */
package store.denco.assembler.feature.wms.hunt

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.data.wms.HuntNext
import store.denco.assembler.data.wms.HuntTask

// Розыск: Вход (очередь) → Задание (место → короб → счёт) → Найдено / Завершено.
// Источник истины — сервер; локально живут введённые цифры и открытые шторки.
class HuntViewModel @Inject constructor(
    private val remote: HuntRemote,
    savedState: SavedStateHandle,
) : ViewModel() {

    /** Розыск, открытый с инвентаризации ([store.denco.assembler.ui.nav.HuntFor]); null — общая очередь. */
    private val huntId: String? = savedState.get<String>("huntId")

    /**
     * Every mutation goes through update, so coroutine results merge into the latest snapshot
     * rather than into a stale read.
     */
    private val _ui = MutableStateFlow(HuntUi())
    val ui: StateFlow<HuntUi> = _ui.asStateFlow()

    /** `op` текущей отправки счёта: переиспользуется при повторе, сбрасывается после ответа. */
    private var pendingOp: String? = null

    /**
     * HuntUi starts with loading true, so the first frame already shows progress.
     */
    init { loadEntry() }

    /** Очередь и итоги дня; с розыском из инвентаризации сразу берём его задание. */
    fun loadEntry() {
        _ui.update { it.copy(loading = true, failure = null) }
        viewModelScope.launch {
            when (val r = remote.queue()) {
                is HuntResult.Ok -> {
                    _ui.update { it.copy(loading = false, summary = r.value, offline = false) }
                    // When opened for a specific hunt, its task is fetched right after the
                    // summary. This happens only while still on Entry, so a later retry of
                    // loadEntry does not restart a shown task.
                    if (huntId != null && _ui.value.screen == HuntScreen.Entry) start()
                }
                is HuntResult.Fail -> _ui.update {
                    it.copy(loading = false, failure = r.failure, offline = r.failure.isOffline)
                }
            }
        }
    }

    fun start() = next()

    /** Следующее задание очереди. */
    fun nextPlace() = next()

    private fun next() {
        // This check stops a double tap from sending two next requests. busy is cleared by shown()
        // through fresh(), or by the failure branch.
        if (_ui.value.busy) return
        _ui.update { it.copy(busy = true, failure = null) }
        viewModelScope.launch {
            when (val r = remote.next(huntId)) {
                is HuntResult.Ok -> _ui.update { it.shown(r.value) }
                is HuntResult.Fail -> _ui.update {
                    it.copy(busy = false, failure = r.failure, offline = r.failure.isOffline)
                }
            }
        }
    }

    /** Задание от сервера — на экран задания; без задания — итоги. */
    private fun HuntUi.shown(n: HuntNext): HuntUi {
        // The server summary replaces the local one only when present.
        val sum = n.summary ?: summary
        val task = n.task
        // A new task starts with no pending count operation, so its first count gets a new op id.
        pendingOp = null
        // fresh() drops all per-task fields, such as flags, digits, phase, found and sheets. It
        // keeps summary, checked and exit, and sets loading to false.
        return if (task != null) fresh().copy(screen = HuntScreen.Task, task = task, summary = sum)
        else fresh().copy(screen = HuntScreen.Empty, summary = sum)
    }

    /** Скан: на поиске — место/паллета/короб, на счёте — штука товара. */
    fun onScan(code: String) {
        val c = code.trim()
        val s = _ui.value
        val task = s.task ?: return
        // A scan is ignored when it is blank after trimming, while a request is in flight, or off
        // the task screen.
        if (c.isEmpty() || s.busy || s.screen != HuntScreen.Task) return
        if (s.counting) {
            // During counting, only the Input and Recount phases accept scans.
            if (s.phase != HuntPhase.Input && s.phase != HuntPhase.Recount) return
            _ui.update {
                // An empty barcode list accepts any code. A matching code adds one to the count,
                // while an unknown code is shown as foreign and leaves digits unchanged.
                if (task.barcodes.isEmpty() || c in task.barcodes) it.copy(digits = huntScanned(it.digits), foreign = null)
                else it.copy(foreign = c)
            }
            return
        }
        scan(task, c, false)
    }

    /**
     * switch=true is passed only by countHere(), to move the task to the scanned place.
     */
    private fun scan(task: HuntTask, code: String, switch: Boolean) {
        _ui.update { it.copy(busy = true, failure = null) }
        viewModelScope.launch {
            when (val r = remote.scan(task.taskId, code, switch)) {
                is HuntResult.Ok -> _ui.update { s ->
                    val out = r.value
                    // The server may return an updated task, for example after a switch; otherwise
                    // the current one is kept.
                    val t = out.task ?: s.task
                    val base = s.copy(busy = false, offline = false, task = t, foreign = null)
                    // Match kinds escalate: a place confirms the cell, a pallet also confirms the
                    // pallet, and a box, hu or sku also starts counting. Any other value is a
                    // wrong scan, reported with the location code, else huCode, else the raw code,
                    // plus the place the task needs.
                    when (out.match) {
                        "location", "cell" -> base.copy(cellOk = true, wrong = null)
                        "pallet" -> base.copy(cellOk = true, palletOk = true, wrong = null)
                        "box", "hu", "sku" -> base.copy(cellOk = true, counting = true, wrong = null)
                        "foreign" -> base.copy(foreign = out.scanned.code)
                        else -> base.copy(
                            wrong = HuntWrong(
                                at = out.scanned.locationCode ?: out.scanned.huCode ?: out.scanned.code,
                                need = out.need?.location?.code ?: t?.location?.code.orEmpty(),
                                code = code,
                            ),
                        )
                    }
                }
                is HuntResult.Fail -> _ui.update {
                    it.copy(busy = false, failure = r.failure, offline = r.failure.isOffline)
                }
            }
        }
    }

    /** «Я на месте» без сканера. */
    fun confirmPlace() { _ui.update { it.copy(cellOk = true, wrong = null) } }

    /** Идём в нужное место: замечание снимается, место ещё не подтверждено. */
    fun goThere() { _ui.update { it.copy(wrong = null, cellOk = false) } }

    /** Считать там, где стоим: задание переключается на отсканированное место. */
    fun countHere() {
        val s = _ui.value
        val task = s.task ?: return
        val wrong = s.wrong ?: return
        // This rescans the code kept in the wrong-place notice with switch on. It does nothing
        // without a notice or while busy.
        if (!s.busy) scan(task, wrong.code, true)
    }

    /**
     * Typing a digit also clears the foreign-code notice.
     */
    fun digit(c: Char) { _ui.update { it.copy(digits = huntDigit(it.digits, c), foreign = null) } }
    fun backspace() { _ui.update { it.copy(digits = huntBackspace(it.digits)) } }
    /** «Пусто»: здесь ноль. */
    fun empty() { _ui.update { it.copy(digits = "0", foreign = null) } }

    /** «Дальше»: к счёту, отправка счёта или следующее место после принятого счёта. */
    fun advance() {
        val s = _ui.value
        if (s.busy) return
        // The first press enters counting without a scan, and after an Accepted or Queued count
        // the press loads the next task. Otherwise a count is sent only when digits parse, so
        // empty input does nothing.
        when {
            !s.counting -> _ui.update { it.copy(counting = true, cellOk = true, wrong = null) }
            s.phase == HuntPhase.Accepted || s.phase == HuntPhase.Queued -> next()
            s.qty != null -> count()
        }
    }

    private fun count() {
        val s = _ui.value
        val task = s.task ?: return
        val qty = s.qty ?: return
        // The op id is made once and reused when a count is retried after Failed, so the resend
        // carries the same op.
        val op = pendingOp ?: UUID.randomUUID().toString().also { pendingOp = it }
        _ui.update { it.copy(busy = true, failure = null) }
        viewModelScope.launch {
            when (val r = remote.count(task.taskId, qty, op, task.title())) {
                is HuntCounted.Done -> {
                    // The op is cleared on an answer, so the next count gets a new one.
                    pendingOp = null
                    val out = r.out
                    val place = task.location?.code.orEmpty()
                    // Every answered count is appended to checked. The server's counted and diff
                    // values are used when present, else the typed qty and 0.
                    val checked = HuntChecked(place, task.box?.code, out.counted ?: qty, out.diff ?: 0)
                    _ui.update { st ->
                        val base = st.copy(busy = false, offline = false, result = out, checked = st.checked + checked)
                        // Recount is checked before found. Otherwise diff=0 marks the place as
                        // confirmed, while diff=-2 sets an unpaired notice holding -2.
                        when {
                            // Digits are cleared for a second count on the same task.
                            out.outcome == "recount" -> base.copy(phase = HuntPhase.Recount, digits = "")
                            out.found.isNotEmpty() -> base.copy(
                                screen = HuntScreen.Found, found = out.found, foundTask = task,
                                foundQueue = out.queueTotal, phase = HuntPhase.Accepted,
                            )
                            else -> base.copy(
                                phase = HuntPhase.Accepted,
                                confirmed = if ((out.diff ?: 0) == 0) place else null,
                                unpaired = (out.diff ?: 0).takeIf { it != 0 }?.let { HuntUnpaired(it) },
                            )
                        }
                    }
                }
                // With no server answer, phase becomes Queued, and advance() then moves on as it
                // does after Accepted.
                HuntCounted.Queued -> {
                    pendingOp = null
                    _ui.update { it.copy(busy = false, offline = true, phase = HuntPhase.Queued) }
                }
                is HuntCounted.Failed -> _ui.update {
                    // pendingOp is kept, so the next attempt reuses it.
                    it.copy(busy = false, failure = r.failure, offline = r.failure.isOffline)
                }
            }
        }
    }

    fun openSkip() { _ui.update { it.copy(skipSheet = true) } }
    fun closeSkip() { _ui.update { it.copy(skipSheet = false) } }

    /** Пропуск места с причиной; сервер отдаёт следующее задание. */
    fun skip(reason: String) {
        // There is no busy check here; the call sets busy itself, and on success shown() resets
        // the task state.
        val task = _ui.value.task ?: return
        _ui.update { it.copy(skipSheet = false, busy = true, failure = null) }
        viewModelScope.launch {
            when (val r = remote.skip(task.taskId, reason)) {
                is HuntResult.Ok -> _ui.update { it.shown(r.value) }
                is HuntResult.Fail -> _ui.update {
                    it.copy(busy = false, failure = r.failure, offline = r.failure.isOffline)
                }
            }
        }
    }

    /** Прерывание: шторка с итогами; без связи итогов нет. */
    fun interrupt() {
        // The sheet opens at once with the cached summary, which is then refreshed.
        _ui.update { it.copy(interrupt = HuntInterrupt(it.summary), skipSheet = false) }
        viewModelScope.launch {
            // A result is dropped if the sheet was closed meanwhile. On failure the sheet shows no
            // summary.
            when (val r = remote.queue()) {
                is HuntResult.Ok -> _ui.update { s ->
                    if (s.interrupt == null) s else s.copy(summary = r.value, interrupt = HuntInterrupt(r.value))
                }
                is HuntResult.Fail -> _ui.update { s ->
                    if (s.interrupt == null) s else s.copy(interrupt = HuntInterrupt(null), offline = r.failure.isOffline)
                }
            }
        }
    }

    fun backToTask() { _ui.update { it.copy(interrupt = null) } }

    /** Выход: начатое задание возвращается в очередь, недосчитанное уходит вместе с ним. */
    fun exit() {
        // The snapshot is read before exit is set, so the checks below see the state from the
        // moment of exit.
        val s = _ui.value
        _ui.update { it.copy(exit = true, interrupt = null) }
        val task = s.task ?: return
        // Only a task screen hands its task back; other screens just exit.
        if (s.screen != HuntScreen.Task) return
        // A typed count is sent along only in Input, so a Recount or an answered count is not
        // resent.
        val qty = if (s.counting && s.phase == HuntPhase.Input) s.qty else null
        // An op left by a failed count is reused; otherwise a new id is made and not stored.
        val op = if (qty != null) pendingOp ?: UUID.randomUUID().toString() else null
        // The result of the interrupt call is not read.
        viewModelScope.launch { remote.interrupt(task.taskId, qty, op) }
    }
}


internal fun HuntUi.fresh() =
    HuntUi(screen = screen, loading = false, summary = summary, checked = checked, exit = exit)

/**
 * This is empty when the task has no SKU or the SKU has no name.
 */
fun HuntTask.title(): String = sku?.name.orEmpty()
val HuntFailure.isOffline get() = kind == HuntFailure.Kind.Offline
