package store.denco.assembler.ui.canon

/**
 * Immutable view data the canon composables render from.
 *
 * `tone` carries the visual state (container, ink, icon) in one lookup.
 * `action` is an optional button label paired with its click handler.
 */
class CanonStatusView(
    val tone: CanonStatusTone,
    val title: String,
    val detail: String? = null,
    val action: Pair<String, () -> Unit>? = null,
    val hint: Boolean = false,
    val busy: Boolean = false,
)
