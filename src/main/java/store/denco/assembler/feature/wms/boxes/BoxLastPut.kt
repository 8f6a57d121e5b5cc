package store.denco.assembler.feature.wms.boxes

/**
 * The last item put into a box.
 */
data class BoxLastPut(
    val huId: String,
    val productId: String,
    val k: Int,
)
