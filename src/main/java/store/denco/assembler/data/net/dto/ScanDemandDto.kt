/*
 * Serializable demand line for a scan, mapping snake_case JSON keys onto camelCase properties.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a missing key decodes without error; demandLines falls back to 1,
 * qtyRequired to 0.
 */
@Serializable
data class ScanDemandDto(
    @SerialName("line_id") val lineId: String = "",
    @SerialName("order_id") val orderId: String = "",
    @SerialName("order_number") val orderNumber: String = "",
    @SerialName("qty_required") val qtyRequired: Int = 0,
    @SerialName("demand_lines") val demandLines: Int = 1,
    @SerialName("owner_tenant_id") val ownerTenantId: String = "",
)
