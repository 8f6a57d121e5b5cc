package store.denco.assembler.feature.picking.place

/** Quantities behind the "Rest" and "Take all" actions of a row. */
data class RowOrgans(val rest: Int?, val takeAll: Int?)
