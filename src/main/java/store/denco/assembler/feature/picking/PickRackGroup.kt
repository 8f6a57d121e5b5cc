package store.denco.assembler.feature.picking

/**
 * One rack's worth of remaining work. [indices] are the row indices of its stops and
 * [units] sums the stop quantities.
 */
data class PickRackGroup(
    val key: String,
    val label: String,
    val indices: List<Int>,
    val units: Int,
) {
    /**
     * One stop per row index; units is counted separately.
     */
    val stops: Int get() = indices.size
}
