package store.denco.assembler.feature.wms.receive

/** Свой короб на карте паллеты. */
data class PalletMine(val at: Long, val qty: Int, val mark: BoxMark? = null)
