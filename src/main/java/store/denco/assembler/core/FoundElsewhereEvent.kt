package store.denco.assembler.core

import store.denco.assembler.data.wms.FoundResult

/**
 * Событие конфликта found_elsewhere; [result] может быть null.
 */
data class FoundElsewhereEvent(val result: FoundResult?)
