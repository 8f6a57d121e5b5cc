/*
 * Serializable body carrying an optional target location id and target handling unit id under
 * snake_case keys.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MoveAllRequest(
    @SerialName("to_location_id")        val toLocationId: String? = null,
    @SerialName("to_handling_unit_id")   val toHandlingUnitId: String? = null,
)
