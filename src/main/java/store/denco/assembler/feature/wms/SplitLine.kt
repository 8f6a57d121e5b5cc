package store.denco.assembler.feature.wms

/** Остаток исходного носителя по одной строке номенклатуры. */
data class SplitLine(
    val skuId: String,
    val name: String,
    val article: String,
    val barcodes: List<String>,
    val qty: Int,
    val imageUrl: String? = null,
)
