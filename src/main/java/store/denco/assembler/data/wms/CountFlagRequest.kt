/*
 * Serializable body with a location id, an optional SKU id that defaults to null, and a client
 * operation id.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CountFlagRequest(
    @SerialName("location_id")
    val locationId: String,
    @SerialName("sku_id")
    val skuId: String? = null,
    @SerialName("client_op_id")
    val clientOpId: String,
)
