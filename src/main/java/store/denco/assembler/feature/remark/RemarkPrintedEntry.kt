package store.denco.assembler.feature.remark

/** Запись печатной истории: GTIN и время печати. */
data class RemarkPrintedEntry(val gtin: String, val atMillis: Long)
