/*
 * Describes moving a quantity of one SKU from one location to another as a kotlinx.serialization
 * class whose snake_case JSON keys map onto camelCase properties.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from decoded JSON, and unless the Json instance enables
 * encodeDefaults they are left out when encoding while they still hold their default null or
 * false.
 */
@Serializable
data class InventoryTransferRequest(
    @SerialName("sku_id") val skuId: String,
    @SerialName("from_location_id") val fromLocationId: String,
    @SerialName("to_location_id") val toLocationId: String,
    val quantity: Int,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("to_handling_unit_id") val toHandlingUnitId: String? = null,
    @SerialName("owner_company_id") val ownerCompanyId: Int? = null,
    @SerialName("move_reserved") val moveReserved: Boolean = false,
    @SerialName("to_location_code") val toLocationCode: String? = null,
    val reason: String? = null,
)
