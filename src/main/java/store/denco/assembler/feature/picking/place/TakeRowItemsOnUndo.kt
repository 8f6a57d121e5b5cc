package store.denco.assembler.feature.picking.place

/** Отмена действия над позицией строки. */
internal fun takeRowOnUndo(scope: CardScope, row: PlaceRow): () -> Unit =
    { scope.actions.onUndo(row.itemId) }
