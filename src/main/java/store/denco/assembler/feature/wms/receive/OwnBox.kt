package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.ReceiptBoxCardOut

/**
 * Своя карта короба и её вердикт.
 */
data class OwnBox(
    val card: ReceiptBoxCardOut,
    val verdict: OwnBoxVerdict,
    val code: String,
    val operationId: String? = null,
    val hint: String? = null,
    val countedQty: Int = 0,
    val countedSkuIds: Set<String> = emptySet(),
)
