package store.denco.assembler.feature.wms.stock

/** Snapshot of the phone's placement state. */
data class StockScanState(
    val mode: PlacementMode = PlacementMode.SHELF,
    val quantityMode: QuantityMode = QuantityMode.ONE_TAP,
    val skuCode: String? = null,   // null until first scan
    val locationCode: String? = null,
    val unitCode: String? = null,
    val typedQuantity: Int? = null, // TYPED mode: the stored figure (null until first scan)
    val lastCommit: StockCommit? = null, // the most recent write
    val lastCommitAtMillis: Long = 0L, // its wall-clock time
    /** A shelf/location opened for a physical count; null = not counting one. */
    val openCell: OpenCell? = null,
)
