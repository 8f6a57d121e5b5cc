package store.denco.assembler.feature.wms.receive

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.wms.handlingUnitCard
import store.denco.assembler.data.wms.WmsResult

/**
 * Список коробов на паллете для экрана: локальные отметки [PalletCard.mine]
 * вместе с коробами, которые вернул бэкенд.
 */
internal fun palletRows(card: PalletCard): List<PalletRow> {
    // Новые сверху.
    val children = card.boxes.orEmpty().asReversed()

    // Сначала локально отмеченные, от свежих к старым; количество берется
    // с бэкенда, если короб там уже есть.
    val localOnly = card.mine.entries
        .sortedByDescending { it.value.at }
        .map { (code, mine) -> code to (children.find { it.code == code }?.qty ?: mine.qty) }
    // Codes already in mine are skipped, so no box appears twice.
    val serverOnly = children.filter { it.code !in card.mine }.map { it.code to it.qty }
    val rows = localOnly + serverOnly

    // Номера получают только неотклоненные короба, сверху вниз по убыванию.
    val positives = rows.count { (code, _) -> card.mine[code]?.mark != BoxMark.REJECTED }
    var number = positives
    return rows.map { (code, qty) ->
        val mine = card.mine[code]
        // Example: rows A, B (rejected), C give A=2, B=null, C=1.
        val position = if (mine?.mark == BoxMark.REJECTED) null else number.also { number-- }
        PalletRow(code = code, qty = qty, n = position, mine = mine)
    }
}

/** Сколько на паллете висит в очереди. */
internal val PalletCard.queued: Int get() = mine.values.count { it.mark == BoxMark.QUEUED }

/** Код со штрихкода без пробелов по краям и без префикса HU:. */
internal fun huCode(raw: String): String = raw.trim().removePrefix("HU:")

/**
 * Догрузить карточку паллета с бэкенда поверх того, что уже набрано локально.
 */
internal fun ReceiveWorkViewModel.loadPallet(codeOverride: String? = null) {
    val code = codeOverride ?: _state.value.pallet?.code ?: return
    // The old error flag is dropped before the request, so it does not stay on screen while
    // loading.
    _state.update { st -> st.copy(pallet = st.pallet?.copy(failed = false)) }
    viewModelScope.launch {
        val card = (repository.handlingUnitCard(code) as? WmsResult.CardLoaded)?.card
        _state.update { st ->
            // Ответ применяется, только если на экране все еще этот паллет.
            val pallet = st.pallet?.takeIf { it.code == code } ?: return@update st

            // A failed load keeps the current boxes and marks and only sets the error flag.
            val loaded = card ?: return@update st.copy(
                pallet = pallet.copy(failed = true),
            )

            // Pallet-type children are left out of the box list.
            val fresh = loaded.children.filter { !isPalletHu(it.huType, it.code) }

            // Свежие локальные отметки остаются, только если бэкенд уже знает
            // такой короб; остальные отметки сохраняются как есть.
            val mine = pallet.mine.filterKeys { code ->
                code in loaded.children.map { it.code } || pallet.mine[code]?.mark != BoxMark.FRESH
            }

            st.copy(
                pallet = pallet.copy(
                    location = loaded.locationCode ?: loaded.unit.locationCode ?: pallet.location,
                    owner = loaded.ownerNames.firstOrNull() ?: pallet.owner,
                    boxes = fresh,
                    mine = mine,
                    failed = false,
                ),
            )
        }
    }
}

/** Локально отметить короб, положенный на паллет. */
internal fun ReceiveWorkViewModel.markMine(code: String, qty: Int) {
    _state.update { st ->
        val pallet = st.pallet ?: return@update st
        // Re-marking a code replaces its entry with a new timestamp, moving it to the top of the
        // list.
        st.copy(
            pallet = pallet.copy(mine = pallet.mine + (huCode(code) to PalletMine(System.currentTimeMillis(), qty))),
        )
    }
}

/**
 * Обновить локальную метку короба по результату отправки: ушедшее в очередь
 * становится [BoxMark.QUEUED], записанное [BoxMark.FRESH], остальное
 * [BoxMark.REJECTED].
 */
internal fun palletMineAfter(st: ReceiveWorkUiState, code: String, r: WmsResult): ReceiveWorkUiState {
    val pallet = st.pallet ?: return st
    // A result for a code with no local mark changes nothing.
    val mine = pallet.mine[huCode(code)] ?: return st
    val mark = when {
        // isQueued is checked first, so a result that is both queued and written counts as QUEUED.
        r.isQueued -> BoxMark.QUEUED
        r.isWritten -> BoxMark.FRESH
        else -> BoxMark.REJECTED
    }
    return st.copy(pallet = pallet.copy(mine = pallet.mine + (huCode(code) to mine.copy(mark = mark))))
}

/**
 * Паллет собран: перейти к сканированию места. Пустой паллет закрыть нельзя.
 */
internal fun ReceiveWorkViewModel.palletDone() {
    val st = _state.value
    if (st.holder == null) return
    // This check runs before the step change, so an empty pallet stays open.
    if (st.packed == 0) {
        showError(context.getString(R.string.rcv_pallet_empty))
        return
    }
    _state.update {
        it.copy(
            step = WorkStep.SCAN_WHERE,
            holder = null,
            pallet = it.pallet?.copy(done = true),
            target = null,
        )
    }
}

/** Вернуться к добавлению коробов на паллет. */
internal fun ReceiveWorkViewModel.palletAddMore() {
    _state.update { st ->
        st.copy(step = WorkStep.SCAN_NEXT, holder = null, pallet = st.pallet?.copy(done = false))
    }
}

/** Оставить короб на другом паллете: просто закрыть вопрос. */
internal fun ReceiveWorkViewModel.keepOnOtherPallet() {
    _state.update { it.copy(question = null) }
}

/** Переложить короб с другого паллета на этот. */
internal fun ReceiveWorkViewModel.moveToThisPallet() {
    val question = _state.value.question as? OnOtherPallet ?: return
    // The question is cleared first, because clearing it after packOnPallet would overwrite any
    // question that call sets.
    _state.update { it.copy(question = null) }
    packOnPallet(question.box)
}

/** Адрес из ответа бэкенда в удобочитаемый вид. */
internal fun addressWords(raw: String): String {
    val cleaned = raw.trim().replace(Regex("^denco:", RegexOption.IGNORE_CASE), "")
    // Only dotted or dashed digit groups are reformatted: "denco:12.3-4" becomes "12 · 3 · 4" with
    // non-breaking spaces, while "A-1" is returned unchanged.
    return if (cleaned.matches(Regex("\\d+([.\\-]\\d+)+"))) {
        cleaned.split('.', '-').joinToString("\u00a0\u00b7\u00a0")
    } else cleaned
}

/** Первый символ и хвост кода. */
internal fun shortHu(code: String): String {
    val tail = codeTail(code)
    return code.take(1) + tail
}
