/*
 * Serializable request that binds a box code to a handling unit, with snake_case JSON keys; the
 * extra and rebind confirmation flags default to false.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoxBindRequest(
    @SerialName("box_code") val boxCode: String,
    @SerialName("handling_unit_id") val handlingUnitId: String,
    @SerialName("confirm_extra") val confirmExtra: Boolean = false,
    @SerialName("confirm_rebind") val confirmRebind: Boolean = false,
)
