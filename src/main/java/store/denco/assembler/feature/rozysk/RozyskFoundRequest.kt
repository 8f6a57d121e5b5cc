/*
 * Serializable request body whose op-id and location fields use snake_case JSON keys.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RozyskFoundRequest(
    @SerialName("client_op_id") val clientOpId: String,
    @SerialName("location_code") val locationCode: String,
    val barcode: String? = null,
    val qty: Int,
)
