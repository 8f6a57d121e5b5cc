package store.denco.assembler.feature.picking.component

/** Zone with optional pallet and box of a place. */
class PlaceHu(val zone: String, val pallet: String?, val box: String?)
