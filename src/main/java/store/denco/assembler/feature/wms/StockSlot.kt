package store.denco.assembler.feature.wms

/** One slot of the stock strip. */
class StockSlot(val label: String, val onClick: () -> Unit, val enabled: Boolean)
