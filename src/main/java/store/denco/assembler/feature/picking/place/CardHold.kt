package store.denco.assembler.feature.picking.place

/**
 * Hold / confirm / closed anchors the click handlers read: [held] the held row ids, [heldBoxes] the
 * held boxes, [errShown], [readyShown] and [closedShown] whether the matching banner was shown.
 */
data class CardHold(
    val held: Set<String>,
    val heldBoxes: Set<String>,
    val errShown: Boolean,
    val readyShown: Boolean,
    val closedShown: Boolean,
)
