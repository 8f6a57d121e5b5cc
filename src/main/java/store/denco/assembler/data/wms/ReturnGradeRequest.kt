package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Grade a return line and place the stock.
 */
@Serializable
data class ReturnGradeRequest(
    val grade: String,
    @SerialName("defect_reason") val defectReason: String? = null,
    @SerialName("location_id") val locationId: String? = null,
    val comment: String? = null,
    val extras: List<ReturnExtraDto> = emptyList(),
    @SerialName("cart_code") val cartCode: String? = null,
    val qty: Int? = null,
    @SerialName("place_code") val placeCode: String? = null,
)
