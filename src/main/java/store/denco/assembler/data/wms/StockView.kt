/*
 * Collapses inventory summary rows into one stock view with summed quantities.
 */
package store.denco.assembler.data.wms

data class StockView(
    val onHand: Int,
    val atp: Int,
    val locationsCount: Int?,
    val locationsTop: List<String> = emptyList(),
    val owners: Int = 1,
) {
    companion object {
        /**
         * Null for no rows; location fields survive only for exactly one row, so rows with on-hand
         * 5 and 3 give onHand 8, owners 2, locationsCount null.
         */
        fun of(rows: List<InventorySummary>): StockView? {
            if (rows.isEmpty()) return null
            val single = rows.singleOrNull()
            return StockView(
                onHand = rows.sumOf(InventorySummary::totalOnHand),
                atp = rows.sumOf(InventorySummary::atp),
                locationsCount = single?.locationsCount,
                locationsTop = single?.locationsTop.orEmpty(),
                owners = rows.size,
            )
        }
    }
}
