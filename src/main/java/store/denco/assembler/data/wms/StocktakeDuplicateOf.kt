/*
 * Both fields default to null, so JSON lacking location_code or at still deserializes.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StocktakeDuplicateOf(
    @SerialName("location_code") val locationCode: String? = null,
    val at: String? = null,
)
