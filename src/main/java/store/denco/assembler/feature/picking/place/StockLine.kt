package store.denco.assembler.feature.picking.place

/** One selectable stock line of an entry. */
data class StockLine(
    val boxId: String?,
    val boxCode: String?,
    val name: String,
    val token: String?,
    val qty: Int,
    val imageUrl: String?,
)
