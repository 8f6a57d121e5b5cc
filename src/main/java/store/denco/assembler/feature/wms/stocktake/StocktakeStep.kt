package store.denco.assembler.feature.wms.stocktake

/** Where the operator is in the cycle count. */
enum class StocktakeStep {
    /**
     * The operator scans a cell, sees its rows, then counts one row.
     */
    ScanCell,
    CellList,
    CountItem,
}
