/*
 * Serializable reference to a pick place: a code and location id, with an optional handling unit
 * id that defaults to null.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class PickPlaceRef(
    val code: String,
    val locationId: String,
    val handlingUnitId: String? = null,
)
