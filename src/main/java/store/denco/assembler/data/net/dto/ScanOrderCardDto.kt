/*
 * Holds an order card decoded with kotlinx.serialization, mapping snake_case JSON keys to Kotlin
 * properties; every field has a default, so missing keys decode to empty strings, zero counts, an
 * empty line list or false.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScanOrderCardDto(
    @SerialName("order_id")
    val orderId: String = "",
    @SerialName("external_id")
    val externalId: String = "",
    val status: String = "",
    @SerialName("warehouse_id")
    val warehouseId: String = "",
    @SerialName("owner_tenant_id")
    val ownerTenantId: String = "",
    val lines: List<ScanOrderLineDto> = emptyList(),
    @SerialName("qty_ordered")
    val qtyOrdered: Int = 0,
    @SerialName("qty_picked")
    val qtyPicked: Int = 0,
    @SerialName("qty_missing")
    val qtyMissing: Int = 0,
    @SerialName("needs_packing")
    val needsPacking: Boolean = false,
)
