package store.denco.assembler.feature.wms.receive

import android.content.Context

import java.util.Locale

import store.denco.assembler.R
import store.denco.assembler.data.wms.AdjustReason
import store.denco.assembler.data.wms.ReceiptBriefOut

/** Причины корректировки, доступные в сессии приёмки. */
internal val SESSION_REASONS = listOf(
    AdjustReason.WMS_MISSED,
    AdjustReason.WAREHOUSE_ERROR, AdjustReason.MISSORT, AdjustReason.OTHER,
)

/** Режим раскладывает товар по местам (SHELF или PUT). */
internal val ReceiveMode.putsGoods get() = this == ReceiveMode.SHELF || this == ReceiveMode.PUT

/** ISO-дата → «дд.мм»; если дату не удалось разбить на три части — первые 10 символов. */
internal fun dayMonth(iso: String): String {
    val parts = iso.take(10).split(*charArrayOf())
    return if (parts.size == 3) "${parts[2]}.${parts[1]}" else iso.take(10)
}

/** Строковый ресурс подписи причины. */
internal val AdjustReason.labelRes: Int
    get() = when (this) {
        AdjustReason.WMS_MISSED -> R.string.stk_reason_wms_missed
        AdjustReason.WAREHOUSE_ERROR -> R.string.stk_reason_warehouse_error
        AdjustReason.MISSORT -> R.string.stk_reason_missort
        AdjustReason.FOUND -> R.string.stk_reason_found
        else -> R.string.stk_reason_other
    }

/** Короткое имя места: код без префикса; подходящий под шаблон — с «-» вместо «.»,
 * иначе — через строку rcv_place_short. */
internal fun placeShort(context: Context, code: String): String {
    val m = Regex("^denco:", RegexOption.IGNORE_CASE).replace(code.trim(), "")
    return if (Regex("").matches(m)) {
        m.replace('.', '-')
    } else {
        context.getString(R.string.rcv_place_short, m)
    }
}

/** Полное имя места по частям кода; вне шаблона — короткое имя. */
internal fun placeLong(context: Context, code: String): String {
    val m = Regex("^denco:", RegexOption.IGNORE_CASE).replace(code.trim(), "")
    if (!Regex("").matches(m)) {
        return placeShort(context, code)
    }
    val p = m.split(*charArrayOf())
    return context.getString(R.string.rcv_place_long, p[0], p[1], p.drop(2).joinToString("-"))
}

/** Замена для «Стеллаж », «полка » и «место » в тексте места. */
internal fun keepTogether(text: String): String =
    Regex("(Стеллаж|полка|место) ").replace(text, "")

/** Короткая подпись кода по его последним 4 символам. */
internal fun codeTail(code: String): String {
    return "" + code.trim().takeLast(4)
}

/** [codeTail] of this code, for callers that read it as an extension. */
@JvmName("codeTailExt") internal fun String.codeTail(): String = codeTail(this)

internal fun huLabel(context: Context, huType: String?, code: String): String {
    return context.getString(
        if (isPalletHu(huType, code)) R.string.rcv_pallet_label else R.string.rcv_container_label,
        codeTail(code)
    )
}

/** Паллета ли ЕО: по [huType] от сервера, а без него — по префиксу кода. */
internal fun isPalletHu(huType: String?, code: String): Boolean {
    return if (huType != null) huType.equals("PALLET", ignoreCase = true) else code
        .removePrefix("")
        .startsWith("")
}

internal fun fmtQty(n: Int): String  = String.format(Locale.ROOT, "", n).replace(',', '\u00a0')

@JvmName("fmtQtyExt") internal fun Int.fmtQty(): String = fmtQty(this)

/** Шапка приёмки: поставщик, дата, число коробов и ожидаемое количество. */
internal fun receiptTitle(context: Context, receipt: ReceiptBriefOut) = ReceiptTitle(
    receipt.ownerName ?: context.getString(R.string.rcv_supplier_fallback),
    dayMonth(receipt.createdAt),
    receipt.boxesTotal,
    receipt.expectedQty?.takeIf { e -> e > 0 },
)
