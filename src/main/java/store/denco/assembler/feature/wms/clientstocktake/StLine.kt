package store.denco.assembler.feature.wms.clientstocktake

/**
 * Строка экрана. `extra` — позиция, которой нет в ведомости; [touched] — отметка
 * последнего изменения; `withoutCz` — счётчик единиц без кода маркировки.
 */
data class StLine(
    val skuId: String,
    val skuCode: String?,
    val name: String?,
    val imageUrl: String?,
    val barcode: String?,
    val expected: Int,
    val counted: Int,
    val marked: Boolean,
    val extra: Boolean = false,
    val touched: Long = 0L,
    val withoutCz: Int = 0,
) {
    /**
     * Expecting 0 is never done; surplus still finishes: expected 3, counted 4 is done.
     */
    val done: Boolean get() = expected > 0 && counted >= expected
}
