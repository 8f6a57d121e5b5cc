/*
 * Describes a stocktake route's progress counts and cells, decoded from snake_case JSON keys.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing JSON key decodes to zero, empty or null.
 */
@Serializable
data class StocktakeRouteDto(
    val status: String = "",
    @SerialName("cells_total") val cellsTotal: Int = 0,
    @SerialName("cells_closed") val cellsClosed: Int = 0,
    @SerialName("units_counted") val unitsCounted: Int = 0,
    @SerialName("next_location_code") val nextLocationCode: String? = null,
    val cells: List<StocktakeRouteCellDto> = emptyList(),
)
