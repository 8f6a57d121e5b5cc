package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A new box on a board card: its type, an optional scanned barcode and the supply it belongs to.
 */
@Serializable
data class BoxCreateRequest(
    @SerialName("box_type") val boxType: String,
    val barcode: String? = null,
    @SerialName("supply_id") val supplyId: String,
)
