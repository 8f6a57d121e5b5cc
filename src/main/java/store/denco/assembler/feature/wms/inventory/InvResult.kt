package store.denco.assembler.feature.wms.inventory

import store.denco.assembler.data.wms.HuntTransfer

/** Итог по строке [SpotLine]: перенос ([Transfer]) или сортировка ([Sorted]). */
sealed interface InvResult {
    /**
     * Carries the transfers list alongside the line it belongs to.
     */
    data class Transfer(val list: List<HuntTransfer>, val line: SpotLine) : InvResult
    data class Sorted(val line: SpotLine) : InvResult
}
