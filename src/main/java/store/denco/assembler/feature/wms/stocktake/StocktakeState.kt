package store.denco.assembler.feature.wms.stocktake

/**
 * Everything the count flow needs to continue. Pure data: the scan router
 * folds over it.
 *
 * Nothing here is a server value. `rows` is the last cell snapshot and may be
 * stale.
 */
data class StocktakeState(
    /** the scanned cell; null = scan one */
    val cell: String? = null,
    /** the last cell snapshot — may be outdated */
    val rows: List<StocktakeRow> = emptyList(),
    /** the row being counted right now */
    val current: StocktakeRow? = null,
    /** quantity entered for `current` but not written yet — the unwritten count */
    val entered: Int? = null,
    /** a leave-warning was shown for this cell; a second scan of it really leaves */
    val pendingLeave: String? = null,
)
