package store.denco.assembler.feature.picking.place

/** Нажатие на строку: передать её в [CardScope.onRow]. */
internal fun takeRowOnRow(scope: CardScope, row: PlaceRow): () -> Unit =
    { scope.onRow(row) }
