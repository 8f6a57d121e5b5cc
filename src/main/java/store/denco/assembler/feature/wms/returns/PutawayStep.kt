package store.denco.assembler.feature.wms.returns

/** Подэкран приёмки возврата. */
enum class PutawayStep { Carts, Cart, One, End }
