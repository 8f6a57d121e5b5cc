package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.InventorySignalDto

/**
 * Ответ на подтверждение отбора строки.
 */
@Serializable
data class PickConfirmResponse(
    @SerialName("line_id") val lineId: String = "",
    @SerialName("pick_outcome") val pickOutcome: String? = null,
    @SerialName("qty_picked") val qtyPicked: Int = 0,
    @SerialName("picked_by") val pickedBy: Int? = null,
    @SerialName("picked_at") val pickedAt: String? = null,
    @SerialName("picked_via") val pickedVia: String? = null,
    // Признак подтвержденного размещения.
    @SerialName("place_confirmed") val placeConfirmed: Boolean = false,
    @SerialName("unaccounted_qty") val unaccountedQty: Int = 0,
    @SerialName("inventory_signal") val inventorySignal: InventorySignalDto? = null,
    @SerialName("outcome") val outcome: String? = null,
    @SerialName("closed_by") val closedBy: String? = null,
)
