package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A handling unit (HU) in the warehouse. */
@Serializable
data class RozyskUnit(
    // All fields are optional so that rows with missing values still decode.
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("handling_unit_code") val handlingUnitCode: String? = null,
    @SerialName("handling_unit_barcode") val handlingUnitBarcode: String? = null,
    @SerialName("parent_handling_unit_code") val parentHandlingUnitCode: String? = null,
    @SerialName("qty_on_hand") val qtyOnHand: Int = 0,
    val loose: Boolean = false,
)
