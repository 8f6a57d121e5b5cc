package store.denco.assembler.feature.wms.boxes

/** Actions that can be taken on a box. */
enum class BoxAction {
    /**
     * Reordering these constants changes their ordinals and their natural sort order.
     */
    Undo,
    Reopen,
    TakeOver,
}
