package store.denco.assembler.core

import store.denco.assembler.data.wms.WmsResult

/**
 * Конфликт с code=="found_elsewhere" отправляется в [FoundElsewhereBus]; результат возвращается как есть.
 */
fun WmsResult.noteFoundElsewhere(): WmsResult {
    if (this is WmsResult.Conflict && code == "found_elsewhere") {
        FoundElsewhereBus.emit(foundHere)
    }
    // Returned unchanged, so the call can be chained on any result.
    return this
}
