package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A counted handling unit with its type (`hu_type`) and optional parent (`parent_id`).
 */
@Serializable
data class StocktakeBoxDto(
    @SerialName("handling_unit_id") val handlingUnitId: String,
    val code: String = "",
    val barcode: String? = null,
    /** Expected units under this handling unit; 0 when not set. */
    @SerialName("units_expected") val unitsExpected: Int = 0,
    val lines: List<StocktakeBoxLineDto> = emptyList(),
    @SerialName("hu_type") val huType: String = "BOX",
    /** Parent handling unit, or null for a top-level unit. */
    @SerialName("parent_id") val parentId: String? = null,
    /** Counted units for this handling unit. */
    @SerialName("units_counted") val unitsCounted: Int = 0,
    /** From-location code, or null when not known. */
    @SerialName("from_location_code") val fromLocationCode: String? = null,
)
