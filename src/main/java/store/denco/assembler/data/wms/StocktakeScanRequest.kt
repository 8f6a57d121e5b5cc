/*
 * Serializable data holder whose SerialName annotations map snake_case JSON keys; clientOpId and
 * locationId are required, while code, skuId, qty and handlingUnitId default to null when absent.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StocktakeScanRequest(
    @SerialName("client_op_id") val clientOpId: String,
    @SerialName("location_id") val locationId: String,
    val code: String? = null,
    @SerialName("sku_id") val skuId: String? = null,
    val qty: Int? = null,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
)
