package store.denco.assembler.feature.wms.hunt

/** Последний пересчёт: место, короб, насчитано и расхождение. */
data class HuntChecked(val location: String, val box: String?, val counted: Int, val diff: Int)
