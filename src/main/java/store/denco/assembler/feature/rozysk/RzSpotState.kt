package store.denco.assembler.feature.rozysk

/**
 * Состояние отдельной споты: текущее место, локальная корзина, раскрытые позиции,
 * ошибка скана, другая полка, выбранная строка, сабмит и ошибка.
 */
data class RzSpotState(
    val spot: RozyskSpot,
    val here: String? = null,
    val cart: Map<String, RzTake> = emptyMap(),
    /** Раскрытые позиции по skuCode; авто-раскрыта первая. */
    val open: Set<String> = setOfNotNull(spot.skus.firstOrNull()?.skuCode ?: ""),
    val error: RzScanError? = null,
    val otherShelf: String? = null,
    val sheetLine: String? = null,
    val submitting: Boolean = false,
    val failure: RozyskFailure? = null,
) {
    /** Сумма всех взятых штук в корзине. */
    val cartQty: Int get() = cart.values.sumOf { it.qty }

    /** Сколько набрали по строке. */
    fun taken(line: RozyskSpotLine): Int = cart[line.lineId]?.qty ?: 0

    /** Сколько набрали по SKU суммарно. */
    fun takenIn(sku: RozyskSpotSku): Int = sku.lines.sumOf { taken(it) }
}
