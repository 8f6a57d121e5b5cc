/*
 * Holds one tenant owner's on-hand and allocated stock counts, decoded from a scan response.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys that are missing decode as empty strings or zero.
 */
@Serializable
data class ScanOwnerDto(
    @SerialName("owner_tenant_id") val ownerTenantId: String = "",
    @SerialName("owner_name") val ownerName: String = "",
    @SerialName("qty_on_hand") val qtyOnHand: Int = 0,
    @SerialName("qty_allocated") val qtyAllocated: Int = 0,
)
