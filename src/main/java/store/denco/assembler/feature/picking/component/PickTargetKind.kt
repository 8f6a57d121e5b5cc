package store.denco.assembler.feature.picking.component

/** Kind of place a pick target is. */
enum class PickTargetKind {
    Box,
    Pallet,
    Cell,
}
