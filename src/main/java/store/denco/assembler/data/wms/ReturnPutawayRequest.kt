package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for putting a scanned return away. [placeCode] is optional and is
 * left out of the serialized body when it is null.
 */
@Serializable
data class ReturnPutawayRequest(
    val code: String,
    @SerialName("place_code") val placeCode: String? = null,
)
