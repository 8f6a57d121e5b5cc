package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Тело запроса подтверждения набора.
@Serializable
data class PickConfirmRequest(
    @SerialName("client_op_id") val clientOpId: String,
    val outcome: String,
    @SerialName("qty_picked") val qtyPicked: Int,
    val via: String,
    @SerialName("scanned_code") val scannedCode: String? = null,
    @SerialName("place_code") val placeCode: String? = null,
    @SerialName("verification_unavailable") val verificationUnavailable: Boolean = false,
    @SerialName("place_location_id") val placeLocationId: String? = null,
    @SerialName("place_handling_unit_id") val placeHandlingUnitId: String? = null,
    @SerialName("place_root_handling_unit_id") val placeRootHandlingUnitId: String? = null,
    @SerialName("place_entry") val placeEntry: String? = null,
    @SerialName("cart_code") val cartCode: String? = null,
    @SerialName("captured_at") val capturedAt: String? = null,
)
