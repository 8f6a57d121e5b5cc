package store.denco.assembler.feature.wms.foundhere

/** Накопленный товар: ключ группы, идентификаторы, описание и количество. */
data class FhItem(
    val key: String,
    val skuId: String?,
    val barcode: String,
    val code: String?,
    val name: String?,
    val imageUrl: String?,
    val qty: Int,
)
