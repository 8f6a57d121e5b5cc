package store.denco.assembler.feature.picking.search

/**
 * Where the worker is standing on the floor: the place code, optionally its location id and handling unit, and how it was entered.
 * [stale] marks an anchor that no longer holds.
 */
data class PickPlaceAnchor(
    val code: String,
    val locationId: String? = null,
    val handlingUnitId: String? = null,
    val entry: String,
    val stale: Boolean = false,
) {
    /** True only for an anchor that is not stale and was entered by a scan. */
    val carries: Boolean get() = !stale && entry == "scan"
}
