package store.denco.assembler.ui.component.placecard

/** Breadcrumb entry: a kind and its code. */
data class Crumb(val kind: Kind, val code: String) {
    /**
     * Kinds a breadcrumb can name; unlike CardLevel, there is no Box.
     */
    enum class Kind { Rack, Cell, Pallet }
}
