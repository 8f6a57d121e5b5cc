package store.denco.assembler.feature.wms.stocktake

/**
 * One row of the visible stock list as the resolver sees it. A code match is found by joining every supplied code —
 * the primary key ([skuId]) and [barcodes] — against the code scanned. [ownerId]/[ownerName] are set for owner
 * chrome and may be absent — group by them only when they're meaningful in context.
 */
data class StocktakeRow(
    val skuCode: String,
    val skuId: String = "",
    val variant: String,
    val name: String,
    val onHand: Int,
    val allocated: Int = 0,
    val ownerId: String? = null,
    val ownerName: String? = null,
    val lotId: String? = null,
    val barcodes: List<String> = emptyList(),
)
