package store.denco.assembler.feature.wms.stocktake

/**
 * One row of the flag strip: the cell [code], the SKU [detail] (code · name) and a pre-formatted
 * [age]; [stale] once the flag is a day old.
 */
data class CellFlagRow(
    val id: String,
    val code: String,
    val detail: String,
    val age: String,
    val stale: Boolean,
)
