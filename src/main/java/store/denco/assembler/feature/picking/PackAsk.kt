package store.denco.assembler.feature.picking

import store.denco.assembler.data.scan.ScanOrigin

/**
 * The open pack-size question for the stop at [rowIndex]: [lineId] keys the remembered answer,
 * [options] are the offered counts, [code] and [origin] replay the scan that raised it.
 */
data class PackAsk(
    val rowIndex: Int,
    val lineId: String,
    val packSize: Int,
    val options: List<Int>,
    val code: String,
    val origin: ScanOrigin,
)
