package store.denco.assembler.feature.wms.kiz

import store.denco.assembler.data.wms.KizLine
import store.denco.assembler.data.wms.KizState

/** Вердикт по строке результата проверки кода; незнакомое значение — [KizVerdict.Unknown]. */
internal fun kizVerdict(result: String): KizVerdict = when (result) {
    "spoiled" -> KizVerdict.Spoiled
    "repeat" -> KizVerdict.Repeat
    "foreign" -> KizVerdict.Foreign
    "ok" -> KizVerdict.Ok
    "wrong_item" -> KizVerdict.WrongItem
    else -> KizVerdict.Unknown
}

/** Строка проверяется сканом: режим строки (или, если его нет, приёмки) — `scan`, и коды есть. */
internal fun KizLine.isScanMode(receiptMode: String?): Boolean =
    (mode ?: receiptMode) == "scan" && codes > 0

/** Строки, по которым идёт проверка кодов. */
internal fun kizLinesToCheck(state: KizState): List<KizLine> =
    state.lines.filter { it.isScanMode(state.mode) }

/** Сколько всего меток по строке. */
internal val KizLine.total: Int get() = marked + toApply

/** Сколько реально проверено. */
internal val KizLine.checked: Int get() = markedScan

/** Сколько ещё нужно проверить. */
internal val KizLine.left: Int get() = (total - checked).coerceAtLeast(0)

/**
 * Строка разобрана целиком. Сначала — `total > 0`: пустые строки (`toApply == 0`,
 * `total == 0`) не закрываются, отмечать нечего.
 */
internal fun KizLine.isDone(): Boolean = total > 0 && toApply == 0

/** Строка не разобрана, а этикетку по ней ещё не напечатали. */
internal val KizLine.waitsPrint: Boolean get() = !isDone() && printed == 0

/** Доля прогресса для шкалы. */
internal fun KizLine.progress(): Float = if (total > 0) (checked.toFloat() / total).coerceIn(0f, 1f) else 0f

/** Сколько строк ещё не разобрано. */
internal fun kizOpenCount(lines: List<KizLine>): Int = lines.count { !it.isDone() }

/**
 * Хвост кода для показа: последние шесть символов после многоточия.
 *
 * Управляющие символы (меньше `U+0020`) выбрасываем **посимвольно**, не регуляркой.
 */
internal fun kizCodeTail(code: String): String =
    code.filter { it.code >= 0x20 }.takeLast(6).let { "…$it" }
