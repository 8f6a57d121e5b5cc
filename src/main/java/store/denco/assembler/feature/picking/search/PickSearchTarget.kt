package store.denco.assembler.feature.picking.search

/**
 * The target the neighbor search resolved against.
 */
data class PickSearchTarget(
    /** The order line being searched for. */
    val lineId: String,
    /** The order the line belongs to. */
    val orderId: String,
    /** The barcode scanned to reach the target. */
    val barcode: String,
    /** The taking answer, or null. */
    val answer: PickSearchAnswer.Taking? = null,
)
