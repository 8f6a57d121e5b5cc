package store.denco.assembler.feature.wms.clientstocktake

/** Отмена операции [opId] по коду [code]; [seq] — порядковый номер. */
data class StUndo(
    val opId: String,
    val code: String,
    val seq: Long,
)
