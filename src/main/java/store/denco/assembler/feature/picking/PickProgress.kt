package store.denco.assembler.feature.picking

/** Done and total counts of a route. */
data class PickProgress(val done: Int, val total: Int) {
    /** Share of the route covered — 0 on an empty route, never NaN. */
    val fraction: Float get() = if (total <= 0) 0f else done.toFloat() / total
}
