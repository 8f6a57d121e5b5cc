/*
 * Describes one stocktake cell for JSON through kotlinx.serialization, with @SerialName mapping
 * snake_case keys to camelCase properties.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StocktakeCellDto(
    @SerialName("location_id") val locationId: String,
    @SerialName("location_code") val locationCode: String,
    val reason: String = "stock",
    val state: String = "todo",
    @SerialName("opened_by") val openedBy: Int? = null,
    @SerialName("opened_by_name") val openedByName: String? = null,
    @SerialName("opened_at") val openedAt: String? = null,
    @SerialName("units_expected") val unitsExpected: Int = 0,
    @SerialName("units_counted") val unitsCounted: Int = 0,
    val lines: List<StocktakeLineDto> = emptyList(),
    val boxes: List<StocktakeBoxDto> = emptyList(),
    @SerialName("scanned_box") val scannedBox: StocktakeBoxRefDto? = null,
    val loose: StocktakeLooseDto? = null,
)
