package store.denco.assembler.feature.picking

/**
 * Строка итога сборки: линии с одинаковыми именем, артикулом и местом, сложенные
 * в одну. [variant] — артикул (может быть пустым): под именем показывается только
 * то, что реально известно, а не дубль имени.
 */
data class PickSummaryItem(
    /** Все линии группы. */
    val lineIds: List<String>,
    val label: String,
    val variant: String,
    val place: String,
    /** Сумма по всем линиям группы. */
    val units: Int,
    val need: Int,
    /** Хоть одна линия группы закрыта с проблемным исходом. */
    val short: Boolean,
) {
    /** Сколько штук не хватило. */
    val shortUnits: Int get() = if (short) (need - units).coerceAtLeast(0) else 0

    /** Артикул-под-именем — только когда артикул реально есть и отличается от имени. */
    val meta: String? get() = variant.takeIf { it.isNotBlank() && it != label }
}
