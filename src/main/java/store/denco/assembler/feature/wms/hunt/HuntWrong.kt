package store.denco.assembler.feature.wms.hunt

/** Неверный скан: отсканировали [code] вместо ожидаемого [need]. */
data class HuntWrong(val at: String, val need: String, val code: String)
