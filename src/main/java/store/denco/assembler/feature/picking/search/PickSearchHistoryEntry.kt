package store.denco.assembler.feature.picking.search

/**
 * A history row: location code, last date and the action taken.
 */
data class PickSearchHistoryEntry(
    val locationCode: String,
    val lastDate: String,
    val action: String,
)
