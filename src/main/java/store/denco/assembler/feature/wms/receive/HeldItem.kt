package store.denco.assembler.feature.wms.receive

import store.denco.assembler.feature.wms.stock.SkuIdentityData

/** ของที่ถืออยู่: [barcode] ชื่อที่แสดง และจำนวน [qty] */
data class HeldItem(
    val barcode: String,
    val displayName: String,
    val id: String? = null,
    val skuId: String? = null,
    val qty: Int = 1,
    val identity: SkuIdentityData? = null,
)
