package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 取出 / 拣货请求。
 */
@Serializable
data class TakeOutRequest(
    @SerialName("sku_id") val skuId: String? = null,
    @SerialName("barcode") val barcode: String? = null,
    @SerialName("quantity") val quantity: Int = 1,
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("location_barcode") val locationBarcode: String? = null,
)
