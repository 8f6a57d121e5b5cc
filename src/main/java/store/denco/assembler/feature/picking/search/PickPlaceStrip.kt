package store.denco.assembler.feature.picking.search

/** The place strip of the place-scan sheet. `carried` tells whether the place is the standing anchor. */
data class PickPlaceStrip(
    val label: Int?,
    val code: String?,
    val carried: Boolean,
    val askable: Boolean,
)
