package store.denco.assembler.feature.wms.receive

import store.denco.assembler.feature.wms.stock.SkuIdentityData

/**
 * SKU, разрезолвленный из ШК коробки.
 */
data class PutSku(
    val id: String,
    val identity: SkuIdentityData,
)
