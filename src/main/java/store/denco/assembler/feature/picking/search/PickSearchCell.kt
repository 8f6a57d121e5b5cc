package store.denco.assembler.feature.picking.search

/**
 * A stock cell: its code, the free balance, and optionally the warehouse and owner.
 */
data class PickSearchCell(
    val code: String,
    val warehouseName: String?,
    val ownerName: String?,
    val qtyAvailable: Int,
    /** The place was recently found empty. */
    val recentlyEmpty: Boolean = false,
    /** Id of the place, when known. */
    val locationId: String? = null,
    /** The cell is a buffer place. */
    val isBuffer: Boolean = false,
)
