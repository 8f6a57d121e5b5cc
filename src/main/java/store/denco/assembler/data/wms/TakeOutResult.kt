package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 取出 / 拣货结果。 */
@Serializable
data class TakeOutResult(
    @SerialName("operation_id") val operationId: String,
    @SerialName("summary") val summary: String,
    @SerialName("sku_id") val skuId: String,
    @SerialName("handling_unit_id") val handlingUnitId: String,
    @SerialName("location_id") val locationId: String,
    @SerialName("remaining") val remaining: Int,
    @SerialName("closed") val closed: Boolean,
)
