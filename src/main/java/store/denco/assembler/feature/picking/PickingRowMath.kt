package store.denco.assembler.feature.picking

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.feature.picking.component.addressLabel

/** Заголовок строки-попадания: подпись, адрес (если строку перенесли) и счётчик штук. */
internal fun MobilePickRowDto.hitTitle(carried: Boolean, context: Context): String {
    val where = if (carried) context.getString(R.string.pick_flow_hit_where, addressLabel()) else ""
    return if (isOpen()) {
        context.getString(R.string.pick_flow_hit_title_open, pickLabel(context) + where, herePicked(), hereOrdered())
    } else {
        context.getString(R.string.pick_flow_qty_collected, pickLabel(context) + where, hereOrdered())
    }
}

/** Поясняющая строка под [hitTitle]: что осталось сделать или куда дальше. */
internal fun MobilePickRowDto.hitDetail(cursorRow: MobilePickRowDto?, context: Context): String = when {
    // A cursor row takes precedence over this row's own closed or remaining state.
    cursorRow != null -> context.getString(
        R.string.pick_flow_rest_at_cursor,
        cursorRow.addressLabel(),
        cursorRow.herePicked(),
        cursorRow.hereOrdered(),
    )
    isClosed() -> context.getString(R.string.pick_flow_stop_closed)
    else -> context.getString(R.string.pick_flow_stop_remaining, stopRemaining())
}

/** Сколько штук уже взяли в сумме по всем [MobilePickRowDto.lines]. */
internal fun MobilePickRowDto.pickedUnits(): Int = lines.sumOf { it.qtyPicked }

/** Штук заказано на этом стопе: по открытым строкам, а без них — количество строки. */
internal fun MobilePickRowDto.hereOrdered(): Int =
    openLines().takeIf { it.isEmpty() }?.let { quantity } ?: stopOrdered()

/**
 * Штук взято на этом стопе: сумма взятого по открытым строкам, а без них — [pickedUnits].
 */
internal fun MobilePickRowDto.herePicked(): Int =
    openLines().takeIf { it.isEmpty() }?.let { pickedUnits() } ?: openLines().sumOf { it.qtyPicked }

/** Сколько штук предложить добрать на стопе; null, если строка не открыта или подсказка не нужна. */
internal fun MobilePickRowDto.takeRestUnits(): Int? {
    if (!isOpen()) return null
    // Yields null until at least one unit has been scanned.
    return restUnits(stopRemaining(), scannedUnits)
}

/**
 * scanned == 0 → первое взятие, подсказка не нужна → null.
 * scanned > 0 и remaining > 0 → возвращаем остаток.
 */
internal fun restUnits(remaining: Int, scanned: Int): Int? =
    if (scanned <= 0 || remaining <= 0) null else remaining

/** Остаток стопа: заказано минус взятое по открытым строкам, не меньше нуля. */
internal fun MobilePickRowDto.stopRemaining(): Int =
    (stopOrdered() - openLines().sumOf { it.qtyPicked }).coerceAtLeast(0)

/** Взяли вручную (без скана). */
internal fun MobilePickRowDto.confirmedByHand(verificationAvailable: Boolean): Boolean =
    verificationAvailable && (scannedProof?.origin ?: ScanOrigin.Manual) == ScanOrigin.Manual

/** lineId первой строки без исхода сборки и с непустым id; null, если такой нет. */
internal fun MobilePickRowDto.packKey(): String? =
    lines.firstOrNull { it.pickOutcome == null && it.lineId.isNotBlank() }?.lineId

/**
 * Состояние строки относительно [MobilePickRowDto.quantity] ордера:
 * всё взято — [RowPickState.Done], взято частично — [RowPickState.Partial], иначе [RowPickState.Todo].
 */
internal fun MobilePickRowDto.pickState(): RowPickState {
    val total = quantity
    val got = pickedUnits()
    return when {
        // The total > 0 check keeps a zero-quantity row from counting as Done. With something
        // picked it is Partial.
        total > 0 && got >= total -> RowPickState.Done
        got > 0 -> RowPickState.Partial
        else -> RowPickState.Todo
    }
}

/**
 * Есть ли в батче другая строка с тем же базовым артикулом (или картинкой) — для подсказки
 * «что именно сканировать». Строку с тем же [MobilePickRowDto.variantToken] не считаем близнецом.
 */
internal fun hasTwinInList(rows: List<MobilePickRowDto>, index: Int): Boolean {
    val self = rows.getOrNull(index) ?: return false
    val key = self.baseArticle?.takeIf { it.isNotBlank() }
        ?: self.imageUrl?.takeIf { it.isNotBlank() } ?: return false
    return rows.withIndex().any { (i, row) ->
        i != index &&
            (row.baseArticle?.takeIf { it.isNotBlank() } ?: row.imageUrl) == key &&
            row.variantToken != self.variantToken
    }
}

internal fun scanPurposeText(context: Context, rows: List<MobilePickRowDto>, index: Int): String =
    when {
        rows.getOrNull(index) == null -> context.getString(R.string.pick_flow_scan_purpose_plain)
        hasTwinInList(rows, index) -> context.getString(R.string.pick_flow_scan_purpose_twin)
        else -> context.getString(R.string.pick_flow_scan_purpose_plain)
    }

/** Первый непустой штрихкод строки: сначала [MobilePickRowDto.barcodePrimary], затем остальные. */
internal fun MobilePickRowDto.searchCode(): String? =
    (listOfNotNull(barcodePrimary) + barcodes).firstOrNull { it.isNotBlank() }

/**
 * Хвост из 4 цифр разворачивается в единственный штрихкод открытых строк, который им
 * заканчивается. Нет однозначного совпадения — возвращаем код как есть.
 */
internal fun expandBarcodeTail(code: String, rows: List<MobilePickRowDto>): String {
    val tail = code.trim()
    // Only a trimmed code of exactly four digits is expanded. Anything else comes back as given,
    // untrimmed.
    if (tail.length != 4 || !tail.all(Char::isDigit)) return code
    return rows
        .asSequence()
        .filter { it.isOpen() }
        .flatMap { row -> row.barcodes.ifEmpty { listOfNotNull(row.barcodePrimary) }.asSequence() }
        .filter { it.length > 4 && it.endsWith(tail) }
        .distinct()
        .singleOrNull() ?: code
}
