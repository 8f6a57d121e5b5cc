package store.denco.assembler.feature.wms.receive

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import kotlin.math.roundToInt
import store.denco.assembler.R
import store.denco.assembler.core.parseInstantMillis
import store.denco.assembler.data.scan.huNumber
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.data.wms.ReceiptBoxCardOut
import store.denco.assembler.data.wms.ReceiptBoxLineOut
import store.denco.assembler.data.wms.ReceiptBoxOut

/** Длина хвоста кода короба. */
private const val TAIL = 4

/** Темп: окно подсчёта, минимум коробов в окне, пауза и предел оценки (в минутах). */
private const val WINDOW_MS = 1_800_000L
private const val HOUR_MS = 3_600_000L
private const val MINUTE_MS = 60_000L
private const val PAUSE_MS = 600_000L
private const val TEMPO_MIN = 5
private const val ETA_MAX_MIN = 480

/** Ищем только короб (≠ палета) и сравниваем канонические формы кода (boxKey). */
internal fun List<ReceiptBoxOut>.byScan(raw: String): ReceiptBoxOut? {
    val c = store.denco.assembler.data.scan.boxKey(raw)
    // A pallet whose code matches the scan is never returned.
    return firstOrNull { it.kind != "pallet" && store.denco.assembler.data.scan.boxKey(it.boxCode) == c }
}

/** Акцептованные — свежие сверху, ожидающие — по коду. */
internal fun sortBoxes(boxes: List<ReceiptBoxOut>): List<ReceiptBoxOut> {
    val (done, todo) = boxes.partition { it.acceptedAt != null }
    // An accepted box whose time does not parse counts as 0 and sinks below the other accepted
    // boxes.
    return done.sortedByDescending { parseInstantMillis(it.acceptedAt) ?: 0L } +
        todo.sortedBy { it.boxCode }
}

/** Переносит строку в акцепты (наверх списка); если её не было в списке — добавляет новую. */
internal fun List<ReceiptBoxOut>?.accept(
    code: String,
    handlingUnitCode: String?,
    acceptedAt: String,
    boundByMe: Boolean,
    kind: String = "box",
): List<ReceiptBoxOut>? {
    // A list that is not loaded stays null instead of turning into a one-item list.
    val current = this ?: return null
    val c = store.denco.assembler.data.scan.boxKey(code)
    val existing = current.firstOrNull { it.kind == kind && store.denco.assembler.data.scan.boxKey(it.boxCode) == c }
    val base = existing
        ?: ReceiptBoxOut(boxCode = code, kind = kind)
    // Без явного handlingUnitCode остаётся прежний.
    val accepted = base.copy(
        acceptedAt = acceptedAt,
        handlingUnitCode = handlingUnitCode ?: existing?.handlingUnitCode,
        boundByMe = boundByMe,
    )
    // Every entry of the same kind and key is dropped, so duplicates collapse into the one
    // accepted row. An entry of another kind with the same key stays.
    return listOf(accepted) + current.filterNot {
        it.kind == kind && store.denco.assembler.data.scan.boxKey(it.boxCode) == c
    }
}

/** Принял палету — её ещё не принятые короба считаются принятыми тобой. */
internal fun List<ReceiptBoxOut>?.acceptPalletChildren(
    palletCode: String, at: String,
): List<ReceiptBoxOut>? =
    this?.map {
        // Pallet rows, boxes of other pallets and boxes accepted earlier keep their time and
        // `mine` flag.
        if (it.kind == "pallet" || it.palletCode != palletCode || it.acceptedAt != null)
            it
        else
            it.copy(acceptedAt = at, boundByMe = true)
    }

/** Общий префикс кодов как подсказка формата: «(NNN)», буквенный префикс с `_`/`-` или первые четыре символа. */
internal fun formatHint(codes: List<String>): String? {
    // reduce throws on an empty list, so this guard must come first.
    if (codes.isEmpty()) return null
    val prefix = codes.reduce { acc, s -> acc.commonPrefixWith(s) }
    Regex("""^\(\d+\)""").find(prefix)?.let { return it.value }
    Regex("""^[A-Za-zА-Яа-я]+[_-]""").find(prefix)?.let { return it.value }
    // TAIL serves here as the length of 4.
    return if (prefix.length >= 4) prefix.take(TAIL) else null
}

/** Темп приёмки по последнему окну: коробов в час и оценка оставшегося времени в минутах. */
internal fun boxTempo(acceptedMillis: List<Long>, remaining: Int, now: Long): BoxTempo {
    // An empty list has no newest accept, so the tempo is not shown yet.
    val last = acceptedMillis.maxOrNull() ?: return BoxTempo.NotYet
    // The window ends at the newest accept, not at now, so a pause does not shrink the count. Both
    // ends are inclusive.
    val recent = acceptedMillis.count { it in (last - WINDOW_MS)..last }
    if (recent < TEMPO_MIN) return BoxTempo.NotYet
    // Assumes the window divides the hour evenly: 3,600,000 / 1,800,000 = 2, so 7 accepts in the
    // window give 14 boxes per hour.
    val perHour = recent * (HOUR_MS / WINDOW_MS).toInt()
    val idle = now - last
    // Once more than 10 minutes pass since the newest accept, pace gives way to a pause. For
    // example, 25 minutes idle gives Paused(25, perHour).
    if (idle > PAUSE_MS) return BoxTempo.Paused((idle / MINUTE_MS).toInt(), perHour)
    // Оценка округляется до десяти минут; слишком долгую не показываем.
    val eta = ((remaining * 60.0 / perHour / 10.0).roundToInt() * 10).takeIf { it <= ETA_MAX_MIN }
    return BoxTempo.Pace(perHour, eta)
}

/** Код короба в две части: свёрнутая («…» и четыре символа перед хвостом) и сам хвост. */
internal fun shortCode(code: String): Pair<String, String> {
    val hu = code.trim()
    // Short codes lose the middle part: "ABCDEF" gives "…AB" and "CDEF". A code of 4 or fewer
    // gives "…" and the whole code.
    return "…" + hu.dropLast(TAIL).takeLast(TAIL) to hu.takeLast(TAIL)
}

/** Последние [TAIL] символа номера короба. */
internal fun boxTail(code: String): String = code.trim().takeLast(TAIL)

/** HU-номер короба. */
internal fun ourBox(code: String): String = huNumber(code)

/** HU-номер, в котором «№» не отрывается от цифр при переносе строки. */
internal fun ourBoxText(code: String): String =
    huNumber(code).replace("№", "№\u2060") // WORD JOINER
/** Артикул без разрывов строки: первый `/` — неразрывный пробел, `-` — неразрывный дефис. */
internal fun articleShort(skuCode: String): String =
    skuCode.replaceFirst('/', '\u00A0').replace('-', '\u2011')
/** Ссылки фото всех позиций коробов (превью, иначе полное), без пустых и повторов. */
internal fun boxPhotoUrls(boxes: List<ReceiptBoxOut>?): List<String> =
    boxes.orEmpty()
        .flatMap { b -> b.lines.mapNotNull { it.thumbUrl ?: it.imageUrl } }
        .filter { it.isNotBlank() }
        .distinct()

private const val MAX_GOODS_LINES = 3

/** Наибольший разрыв между акцептами одной сессии. */
private const val SESSION_GAP_MS = 300_000L

/** Группирует принятые короба в сессии (свежие сверху): разрыв больше [SESSION_GAP_MS] начинает новую. */
internal fun boxSessions(accepted: List<ReceiptBoxOut>): List<BoxSession> {
    // Boxes whose acceptedAt does not parse are left out of every session.
    val dated = accepted.mapNotNull { b -> parseInstantMillis(b.acceptedAt)?.let { it to b } }
    val out = mutableListOf<BoxSession>()
    for ((ts, b) in dated.sortedByDescending { it.first }) {
        val last = out.lastOrNull()
        // Sessions are built newest first, so `from` holds the oldest accept so far and the gap is
        // measured from it. A gap of exactly 300,000 ms stays in the same session, and `to` keeps
        // the newest accept.
        if (last != null && last.from - ts <= SESSION_GAP_MS) {
            out[out.lastIndex] = last.copy(from = ts, boxes = last.boxes + b)
        } else {
            out += BoxSession(from = ts, to = ts, boxes = listOf(b))
        }
    }
    return out
}

/** Своя этикетка: `B`/`P` и не меньше шести цифр, с необязательным префиксом `HU:`. */
private val OWN_LABEL = Regex("""^(?:HU:)?([BP]\d{6,})$""", RegexOption.IGNORE_CASE)

/** Код своей этикетки из скана (в верхнем регистре) или null. */
internal fun ownLabelCode(raw: String): String? =
    OWN_LABEL.find(normalizeScan(raw))?.groupValues?.get(1)?.uppercase()

/** Заголовок ряда: «Короб N из M» / «Палета N из M». */
internal fun ownBoxLabel(context: android.content.Context, card: ReceiptBoxCardOut): String =
    context.getString(
        if (card.isPallet) R.string.rcvb_own_pallet_n else R.string.rcvb_own_box_n,
        card.index,
        card.total,
    )

/**
 * Состав палеты: число коробов и штук, а если коробов нет — состав по позициям.
 */
internal fun palletComposition(context: android.content.Context, card: ReceiptBoxCardOut): String? =
    if (card.boxesCount > 0) {
        // Короба внутри: «N коробов · M шт.».
        context.getRuQuantityString(R.plurals.rcvb_pallet_boxes_n, card.boxesCount, card.boxesCount) +
            " · " + context.getString(R.string.remove_skip_qty, card.totalQty)
    } else if (card.lines.isNotEmpty()) {
        // Коробов нет — отдаём позиции.
        boxGoods(context, store.denco.assembler.data.wms.ReceiptBoxOut(
            boxCode = card.boxCode,
            lines = card.lines, totalQty = card.totalQty,
        ))
    } else null

private val RU_LOCALE = java.util.Locale("ru")

/** Плюрал по русским правилам независимо от языка системы. */
internal fun android.content.Context.getRuQuantityString(
    id: Int, quantity: Int, vararg args: Any,
): String {
    // The configuration is copied so that this context's own resources keep the system locale.
    val config = android.content.res.Configuration(resources.configuration)
    config.setLocale(RU_LOCALE)
    return createConfigurationContext(config).resources.getQuantityString(id, quantity, *args)
}

/** Русский плюрал для Compose. */
@Composable
internal fun ruPluralStringResource(id: Int, quantity: Int, vararg formatArgs: Any): String {
    val context = LocalContext.current
    return context.getRuQuantityString(id, quantity, *formatArgs)
}

/** Диапазон номеров коробов палеты, если он известен. */
internal fun palletBoxRange(context: android.content.Context, card: ReceiptBoxCardOut): String? =
    card.boxRange?.let { context.getString(R.string.rcvb_pallet_range, it) }

/** Состав короба: компактно — одна позиция или «виды · штуки»; полностью — до [MAX_GOODS_LINES] строк и остаток. */
internal fun ownGoodsLines(
    context: android.content.Context, lines: List<ReceiptBoxLineOut>, totalQty: Int, compact: Boolean,
): String? {
    if (lines.isEmpty()) return null
    return if (compact) {
        // A single line shows its own qty, not totalQty.
        if (lines.size == 1) "${articleShort(lines.single().skuCode)} × ${lines.single().qty}"
        else context.getRuQuantityString(R.plurals.rcvb_kinds, lines.size, lines.size) +
            " · " + context.getString(R.string.remove_skip_qty, totalQty)
    } else {
        val head = lines.take(MAX_GOODS_LINES)
        // With 3 lines or fewer this is zero or negative, and no "more" line is added. With 5
        // lines, 3 are shown plus "more 2".
        val more = lines.size - MAX_GOODS_LINES
        (head.map { "${articleShort(it.skuCode)} × ${it.qty}" } +
            listOfNotNull(more.takeIf { it > 0 }
                ?.let { context.getString(R.string.rcvb_composition_more, it) }))
            .joinToString("\n")
    }
}

/** Вердикт по взятому коробу: чужой, из другой приёмки того же владельца, повтор, без состава или ручной. */
internal fun ownBoxVerdict(
    card: ReceiptBoxCardOut,
    receiptId: String,
    ownerName: String?,
): OwnBoxVerdict = when {
    // The receipt is checked first, so a box from another receipt is never reported as a repeat.
    // Owners are compared trimmed and case-insensitive, and a blank ownerName always gives
    // FOREIGN.
    card.receiptId != receiptId ->
        if (ownerName != null && ownerName.isNotBlank()
            && card.ownerName?.trim().equals(ownerName.trim(), ignoreCase = true))
            OwnBoxVerdict.OTHER_RECEIPT else OwnBoxVerdict.FOREIGN
    // Either an accept time or the "accepted" status counts as a repeat.
    card.acceptedAt != null || card.status == "accepted" -> OwnBoxVerdict.REPEAT
    card.status == "no_composition" -> OwnBoxVerdict.NO_COMPOSITION
    else -> OwnBoxVerdict.HAND
}

/** Код конфликта от сервера → вердикт (неизвестный код → null). */
internal fun ownBoxConflict(code: String?): OwnBoxVerdict? = when (code) {
    "box_foreign_owner" -> OwnBoxVerdict.FOREIGN
    "box_other_receipt" -> OwnBoxVerdict.OTHER_RECEIPT
    "box_no_composition" -> OwnBoxVerdict.NO_COMPOSITION
    else -> null
}
