/*
 * Serializable payload naming a location to recount, optionally narrowed to a single handling
 * unit.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding input without "handling_unit_id" yields a null handlingUnitId from its default.
 */
@Serializable
data class StocktakeRecountRequest(
    @SerialName("location_id")       val locationId: String,
    @SerialName("handling_unit_id")  val handlingUnitId: String? = null,
)
