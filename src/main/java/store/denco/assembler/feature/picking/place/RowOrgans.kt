package store.denco.assembler.feature.picking.place

/** Quantities behind the "Rest" and "Take all" actions of a row. */
internal data class RowOrgans(val rest: Int?, val takeAll: Int?)
