/*
 * Holds a supply record decoded with kotlinx.serialization; only id is required, and the other two
 * fields become null when their keys are absent.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoxCardSupply(
    val id: String,
    @SerialName("mp_supply_number") val mpSupplyNumber: String? = null,
    @SerialName("shipped_at") val shippedAt: String? = null,
)
