package store.denco.assembler.core

/** The current banner contents; [names] are the coalesced names of an «нет позиции» run. */
data class SignalStrip(val event: InventorySignalEvent, val count: Int, val names: List<String>, val shownAt: Long)
