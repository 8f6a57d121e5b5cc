package store.denco.assembler.feature.picking.search

/** A place to confirm: its code, location, handling unit and how it was entered; every part is optional. */
data class PickConfirmPlace(
    val code: String? = null,
    val locationId: String? = null,
    val handlingUnitId: String? = null,
    val entry: String? = null,
) {
    companion object {
        /**
         * Every part is null: no code, location, handling unit or entry.
         */
        val None = PickConfirmPlace()
    }
}
