/*
 * A stock action to record: placing a SKU quantity at an optional location or unit, or moving a
 * unit to a location, each with its scan origin.
 */
package store.denco.assembler.feature.wms.stock

import store.denco.assembler.data.scan.ScanOrigin

sealed interface StockCommit {
    data class Place(
        val skuCode: String,
        val locationCode: String?,
        val unitCode: String?,
        val quantity: Int,
        val via: ScanOrigin,
    ) : StockCommit

    data class MoveUnit(val unitCode: String, val locationCode: String, val via: ScanOrigin) : StockCommit
}
