package store.denco.assembler.feature.picking.place

/** Взять остаток по позиции строки. */
internal fun takeRowOnTakeRest(scope: CardScope, row: PlaceRow): () -> Unit =
    { scope.actions.onTakeRest(row.itemId) }
