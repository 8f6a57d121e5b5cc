package store.denco.assembler.feature.picking.search

/**
 * One row of the taken or moved list: product name and a short note.
 */
data class PickSearchEntry(
    val productName: String,
    val note: String,
)
