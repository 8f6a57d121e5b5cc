/*
 * Models one node of a recursive place tree for kotlinx.serialization, holding nested child nodes
 * and product entries.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts objects that omit any key.
 */
@Serializable
data class PlaceNodeDto(
    val kind: String = "location",
    val id: String = "",
    val code: String? = null,
    @SerialName("hu_type") val huType: String? = null,
    val orders: Int = 0,
    @SerialName("qty_to_take") val qtyToTake: Int = 0,
    val children: List<PlaceNodeDto> = emptyList(),
    val products: List<PlaceTreeProductDto> = emptyList(),
)
