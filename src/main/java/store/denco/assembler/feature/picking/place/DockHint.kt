package store.denco.assembler.feature.picking.place

/**
 * The dock-hint model: a short always-visible text for the card under focus.
 */
data class DockHint(
    val text: String,
    val offline: Boolean = false,
)
