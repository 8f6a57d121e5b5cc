package store.denco.assembler.feature.wms.returns

import java.math.BigDecimal
import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.data.wms.ReturnPriceDto
import store.denco.assembler.data.wms.ReturnPriceExtraDto

/** Причина для ветки: дефект карточки, затем выбранная причина, затем вывод из грейда. */
internal fun ReturnsUi.branchReason(): String? = card?.defectReason
    ?: reason
    ?: when (grade) {
        "wrong_item" -> "substitution"
        "incomplete" -> "incomplete"
        else -> null
    }

/** Принимается только non_pickup + identified + привязана к SKU. */
internal fun streamAccepts(c: ReturnCardDto): Boolean =
    c.returnKind == "non_pickup" && c.status == "identified" && c.skuId != null

internal val RETURN_SUB_REASONS = listOf("сломан", "поцарапан", "мятый", "промок")
internal val RETURN_CHIPS = listOf(
    "вмятина", "нет комплектации", "следы использования", "другая модель", "повреждена упаковка", "сломано",
)

/**
 * Chips keep RETURN_CHIPS order, not set order, and unknown chips are dropped. For example, sub
 * "сломан" with {"сломано", "вмятина"} gives "сломан, вмятина, сломано". With nothing chosen the
 * result is null, not "".
 */
internal fun returnComment(sub: String?, chips: Set<String>): String? =
    (listOfNotNull(sub) + RETURN_CHIPS.filter { it in chips }).joinToString(", ").ifBlank { null }

/** «12.00» → «12 ₽». */
internal fun money(raw: String?): String? {
    // Null or unparseable input gives null rather than "0 ₽".
    val v = raw?.toBigDecimalOrNull() ?: return null
    // toPlainString avoids exponent form: "1000.00" strips to 1E+3 but prints "1000".
    return "${v.stripTrailingZeros().toPlainString()} ₽"
}

/**
 * Gives null if the code is absent or its price does not parse. If a code repeats, the first entry
 * wins.
 */
internal fun ReturnsUi.extraPrice(code: String) =
    price?.extras?.firstOrNull { it.code == code }?.price?.toBigDecimalOrNull()

/** Отработка товара по прайсу грейда. */
internal fun ReturnsUi.processing(): BigDecimal? {
    // A null grade is looked up as "good".
    val g = grade ?: "good"
    // Grades outside ReturnGrade.good other than "defect", such as wrong_item or incomplete, are
    // priced at the defect rate.
    val key = if (g in ReturnGrade.good || g == "defect") g else "defect" // wrong_item/incomplete → как брак
    return price?.grades?.get(key)?.toBigDecimalOrNull()
}

/** Экстры — Σ price×qty; считаются только если прайс выставляет экстры (extrasBilled). */
internal fun ReturnsUi.extrasSum(): BigDecimal =
    if (price?.extrasBilled == true) extras.entries.fold(BigDecimal.ZERO) { acc, (c, n) ->
        acc + (extraPrice(c) ?: BigDecimal.ZERO) * n.toBigDecimal()
    } else BigDecimal.ZERO

/** Σ = товар + экстры; null, если нет цены отработки. */
internal fun ReturnsUi.total(): BigDecimal? = processing()?.plus(extrasSum())

/**
 * Same formatting as money(), for amounts that are already parsed.
 */
internal fun BigDecimal.rub(): String = "${stripTrailingZeros().toPlainString()} ₽"

/** */
internal fun cartLabel(code: String): String = code.replace(Regex("(?<=-)0+(?=\\d)"), "")

/** Коды экстр возврата. */
internal val RETURN_EXTRA_CODES = listOf(
    "RET_EXTRA_REPACK", "RET_EXTRA_BAG", "RET_EXTRA_RELABEL", "RET_EXTRA_TAPE", "RET_EXTRA_PHOTO",
)

internal const val RETURN_EXTRA_PHOTO = "RET_EXTRA_PHOTO"

internal const val REASON_MP_LOGISTICS = "mp_logistics"

/** Допустимое число фото возврата. */
internal const val RETURN_MIN_PHOTOS = 2
internal const val RETURN_MAX_PHOTOS = 5

/** Статусы, при которых возврат уже обработан. */
internal val RETURN_SETTLED = setOf("in_cart", "stocked", "quarantine", "disposed", "missing")
