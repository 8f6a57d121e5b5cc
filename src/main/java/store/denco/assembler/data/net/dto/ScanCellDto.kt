/*
 * Describes one stock location decoded from JSON by kotlinx.serialization, with each snake_case
 * key mapped onto a camelCase property.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to an empty string, zero or false instead
 * of raising a missing-field error.
 */
@Serializable
data class ScanCellDto(
    @SerialName("location_id") val locationId: String = "",
    @SerialName("location_code") val locationCode: String = "",
    @SerialName("warehouse_id") val warehouseId: String = "",
    @SerialName("warehouse_name") val warehouseName: String = "",
    @SerialName("owner_tenant_id") val ownerTenantId: String = "",
    @SerialName("owner_name") val ownerName: String = "",
    @SerialName("qty_on_hand") val qtyOnHand: Int = 0,
    @SerialName("qty_allocated") val qtyAllocated: Int = 0,
    @SerialName("qty_available") val qtyAvailable: Int = 0,
    @SerialName("recently_empty") val recentlyEmpty: Boolean = false,
)
