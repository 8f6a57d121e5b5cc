package store.denco.assembler.feature.wms

/** One slot of the stock strip. */
internal class StockSlot(val label: String, val onClick: () -> Unit, val enabled: Boolean)
