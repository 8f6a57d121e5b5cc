package store.denco.assembler.data.scan

/** Команда тона: тип тона, длительность в мс, флаг тревоги. */
data class ToneCmd(val type: Int, val ms: Int, val alarm: Boolean = false)
