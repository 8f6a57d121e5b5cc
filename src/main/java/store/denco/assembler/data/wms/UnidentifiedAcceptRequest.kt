/*
 * Serializable payload that carries a client operation id, a barcode and a quantity, with optional
 * handling unit and location references.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to null, and no_photo decodes to false.
 */
@Serializable
data class UnidentifiedAcceptRequest(
    @SerialName("client_op_id") val clientOpId: String,
    val barcode: String,
    val quantity: Int,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("handling_unit_code") val handlingUnitCode: String? = null,
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("no_photo") val noPhoto: Boolean = false,
)
