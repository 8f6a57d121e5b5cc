package store.denco.assembler.feature.wms.returns

/** Подэкран приёмки возврата. */
internal enum class PutawayStep { Carts, Cart, One, End }
