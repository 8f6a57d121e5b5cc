package store.denco.assembler.feature.rozysk

/** Запись для отмены раскладки: ячейка и код. */
data class RzUndo(val locationId: String, val code: String)
