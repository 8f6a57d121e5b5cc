/*
 * Holds one stocktake route cell for kotlinx.serialization JSON, mapping snake_case keys onto
 * Kotlin properties.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StocktakeRouteCellDto(
    @SerialName("location_id") val locationId: String,
    @SerialName("location_code") val locationCode: String,
    val reason: String = "stock",
    val state: String = "todo",
    @SerialName("opened_by") val openedBy: Int? = null,
    @SerialName("opened_by_name") val openedByName: String? = null,
    @SerialName("opened_at") val openedAt: String? = null,
    @SerialName("units_expected") val unitsExpected: Int = 0,
    @SerialName("units_counted") val unitsCounted: Int = 0,
    val pallets: Int = 0,
    val boxes: Int = 0,
    @SerialName("loose_units") val looseUnits: Int = 0,
)
