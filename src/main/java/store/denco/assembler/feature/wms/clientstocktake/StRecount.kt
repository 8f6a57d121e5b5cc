package store.denco.assembler.feature.wms.clientstocktake

/** Пересчёт: короб (если задан boxId), подпись и посчитанное количество. */
data class StRecount(val boxId: String?, val label: String, val counted: Int)
